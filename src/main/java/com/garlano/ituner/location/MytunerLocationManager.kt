package com.garlano.ituner.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.garlano.mytuner.dataprovider.helpers.EventsHelper

/**
 * The location permission and the device's location (Android's LocationManager). The app is told
 * with LOCATION_UPDATED when a fix arrives and when the user answers the permission request.
 */
object MytunerLocationManager {

    const val LOCATION_UPDATED = "com.garlano.mytuner.location.LOCATION_UPDATED"

    private val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    fun hasCoarseOrFinePermission(context: Context): Boolean =
        PERMISSIONS.any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    fun needsAnyPermissionRationale(activity: Activity): Boolean =
        PERMISSIONS.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }

    /** With the permission, asks for a fix; else [fragment] requests coarse location with [requestCode]. */
    @Suppress("DEPRECATION")
    fun triggerLocationUpdate(fragment: Fragment, requestCode: Int) {
        if (hasCoarseOrFinePermission(fragment.requireContext())) requestLocation(fragment.requireContext())
        else fragment.requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), requestCode)
    }

    /** The user answered the request: a grant asks for a fix. */
    fun onRequestPermissionsResult(activity: Activity, permissions: Array<out String>, grantResults: IntArray) {
        if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) requestLocation(activity)
        EventsHelper.sendEvent(activity, LOCATION_UPDATED)
    }

    /** One fix, from the first enabled provider that gives one; LOCATION_UPDATED tells the app. */
    @SuppressLint("MissingPermission")
    fun requestLocation(context: Context) {
        val app = context.applicationContext
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val listener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                manager.removeUpdates(this)
                EventsHelper.sendEvent(app, LOCATION_UPDATED)
            }
        }
        // Only the providers that the permission allows are listed.
        manager.getProviders(true).filter { it != LocationManager.PASSIVE_PROVIDER }
            .forEach { manager.requestLocationUpdates(it, 0L, 0f, listener, Looper.getMainLooper()) }
    }
}
