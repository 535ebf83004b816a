/*
 * Reacts only to the system broadcast sent when this app's package is replaced, by reading
 * CountryRadiosApplication.instance; a null context is ignored.
 */
package com.tordato.countryradios.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.tordato.countryradios.CountryRadiosApplication

class StoreUpdateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        if (intent?.action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            CountryRadiosApplication.instance
        }
    }
}
