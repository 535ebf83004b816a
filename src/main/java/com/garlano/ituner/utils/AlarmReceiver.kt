package com.garlano.ituner.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.garlano.ituner.media.service2.AlarmService

/** The user's alarm rings (AlarmScheduler's exact alarm): starts the alarm service and arms the next ring. */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != AlarmScheduler.ACTION_ALARM) return
        ContextCompat.startForegroundService(context, Intent(context, AlarmService::class.java))
        AlarmScheduler.scheduleAlarm(context)
    }
}
