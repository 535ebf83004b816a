package com.garlano.ituner.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.preference.PreferenceManager
import com.garlano.ituner.preference.TimePreference
import emisoras.dominicanas.online.radio.R
import timber.log.Timber
import java.util.Calendar

/**
 * The user's alarm: an exact alarm clock at the next chosen weekday (Calendar day codes "1".."7";
 * none chosen: any day) and time, re-armed after each ring by the alarm receiver; snooze rings
 * again a few minutes later.
 */
object AlarmScheduler {
    const val ACTION_ALARM = "com.tordato.action.ACTION_ALARM"
    const val SNOOZE_MINUTES = 10
    private const val REQUEST_ALARM = 0
    private const val REQUEST_SNOOZE = 1

    /** Exact alarms (Android 12+) and notifications (for the alarm's full-screen notification) allowed. */
    fun hasAlarmAndNotificationPermissions(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled() &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager(context).canScheduleExactAlarms())

    /** Schedules the stored alarm, or cancels it when it is off. */
    fun scheduleAlarm(context: Context) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val time = prefs.getString(context.getString(R.string.pref_key_alarm_time), null) ?: "00:00"
        scheduleAlarm(
            context,
            prefs.getStringSet(context.getString(R.string.pref_key_alarm_days), null).orEmpty(),
            TimePreference.parseHour(time),
            TimePreference.parseMinute(time),
            prefs.getBoolean(context.getString(R.string.pref_key_alarm), false)
        )
    }

    fun scheduleAlarm(context: Context, days: Set<String>, hour: Int, minute: Int, enabled: Boolean) {
        if (!enabled) {
            alarmManager(context).cancel(alarmIntent(context, REQUEST_ALARM))
            alarmManager(context).cancel(alarmIntent(context, REQUEST_SNOOZE))
            return
        }
        setAlarm(context, nextAlarmTime(Calendar.getInstance(), days, hour, minute), REQUEST_ALARM)
    }

    fun snoozeAlarm(context: Context) =
        setAlarm(context, System.currentTimeMillis() + SNOOZE_MINUTES * 60_000L, REQUEST_SNOOZE)

    /** The first time after [now] at [hour]:[minute] on one of [days]. */
    fun nextAlarmTime(now: Calendar, days: Set<String>, hour: Int, minute: Int): Long {
        val next = (now.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        while (!next.after(now) || (days.isNotEmpty() && next.get(Calendar.DAY_OF_WEEK).toString() !in days)) {
            next.add(Calendar.DAY_OF_MONTH, 1)
        }
        return next.timeInMillis
    }

    private fun setAlarm(context: Context, atMillis: Long, requestCode: Int) {
        try {
            alarmManager(context).setAlarmClock(AlarmManager.AlarmClockInfo(atMillis, null), alarmIntent(context, requestCode))
        } catch (e: SecurityException) {
            // exact alarms not allowed (any more): the alarm permission dialog asks again
            Timber.w(e, "Alarm not scheduled")
        }
    }

    private fun alarmIntent(context: Context, requestCode: Int): PendingIntent = PendingIntent.getBroadcast(
        context, requestCode, Intent(ACTION_ALARM).setPackage(context.packageName),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    private fun alarmManager(context: Context) = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
}
