/*
 * Broadcast receiver whose constructor passes the DataTransmissionManager class to an outside
 * call; onReceive takes no action.
 */
package com.pelmelix.m2sdk.data_transmission

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class DeviceIdleModeReceiver : BroadcastReceiver() {
    init {
        com.facebook.appevents.codeless.i.N(DataTransmissionManager::class.java)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
