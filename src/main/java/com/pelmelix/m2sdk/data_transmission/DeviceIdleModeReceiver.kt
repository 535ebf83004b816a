/*
 * Broadcast receiver whose constructor refers to the DataTransmissionManager class; onReceive takes
 * no action.
 */
package com.pelmelix.m2sdk.data_transmission

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class DeviceIdleModeReceiver : BroadcastReceiver() {
    init {
        DataTransmissionManager::class
    }

    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
