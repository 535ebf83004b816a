/*
 * Reacts to changes in the exact-alarm permission on Android 12 and later. It first drops the
 * pending alarm notification. If exact alarms are allowed, it re-creates the alarm from the
 * time, days and enabled flag kept in shared preferences. The order matters: the notification is
 * cleared even when scheduling is still not allowed.
 */
package com.garlano.ituner.utils

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.preference.PreferenceManager
import com.garlano.ituner.media.service2.AlarmService
import com.garlano.ituner.preference.TimePreference
import emisoras.dominicanas.online.radio.R
import timber.log.Timber

/**
 * Handles [AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED] action.
 * Reschedules alarms after <code>SCHEDULE_EXACT_ALARM</code> permission has been granted.
 */
class AlarmRescheduleReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context or intent ends the call without doing anything.
        val ctx = context ?: return
        intent ?: return

        // The permission-change action exists only from Android 12, so older versions ignore every
        // broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (intent.action == AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED) {
                Timber.d("Alarm permissions changed")

                // Clear pending notification
                val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(AlarmService.NOTIFICATION_ID)

                val alarmManager = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // When the permission was revoked rather than granted, nothing is rescheduled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                    return
                }

                // Reschedule alarm
                val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
                val alarmTime = prefs.getString(ctx.getString(R.string.pref_key_alarm_time), null)
                val alarmDays = prefs.getStringSet(ctx.getString(R.string.pref_key_alarm_days), null)
                val enabled = prefs.getBoolean(ctx.getString(R.string.pref_key_alarm), false)

                // Both a stored time string and a day set are required, or no alarm is created.
                // The time is split into hour and minute by TimePreference, and enabled defaults
                // to false.
                if (alarmTime != null && alarmDays != null) {
                    AlarmScheduler.scheduleAlarm(
                        ctx,
                        alarmDays,
                        TimePreference.parseHour(alarmTime),
                        TimePreference.parseMinute(alarmTime),
                        enabled
                    )
                }
            }
        }

    }
}
