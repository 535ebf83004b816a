/*
 * Turns location broadcasts into a callback. start registers a receiver for LOCATION_UPDATED
 * through EventsHelper, each broadcast calls sortLocationListener if one is set, and stop
 * unregisters it, so each start needs a matching stop.
 */
package com.tordato.countryradios.screens.world.filterlist

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.garlano.ituner.location.MytunerLocationManager
import com.garlano.mytuner.dataprovider.helpers.EventsHelper

/** While started, a new location (LOCATION_UPDATED) calls [sortLocationListener]. */
class LocationTracker(private val context: Context) {

    var sortLocationListener: (() -> Unit)? = null

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The intent is ignored; the listener learns only that a new location exists.
            sortLocationListener?.invoke()
        }
    }

    fun start() = EventsHelper.registerReceiver(context, receiver, MytunerLocationManager.LOCATION_UPDATED)

    fun stop() = EventsHelper.unregisterReceiver(context, receiver)

    /** With the location permission, asks for a fix; [onRequested] runs either way. */
    fun requestLocation(onRequested: () -> Unit) {
        if (MytunerLocationManager.hasCoarseOrFinePermission(context)) MytunerLocationManager.requestLocation(context)
        // Runs at once, without waiting for a fix, and also when permission is missing.
        onRequested()
    }
}
