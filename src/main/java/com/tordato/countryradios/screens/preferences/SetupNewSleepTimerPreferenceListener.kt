/*
 * Schedules and cancels the system alarm that ends the sleep timer, and opens the minutes dialog
 * that sets its length. Starting and stopping share one PendingIntent built by stopIntent, so a
 * later cancel matches the alarm that was set earlier.
 */
package com.tordato.countryradios.screens.preferences

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.AlarmManagerCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.tordato.countryradios.preference.sleeptimer.SleepTimerDurationDialogFragment
import com.tordato.countryradios.preference.sleeptimer.SleepTimerPreference

/**
 * The settings screen's sleep-timer listener: the duration opens the minutes dialog; start sets
 * the broadcast that stops playback at the stop time (SleepTimerFinishedReceiver), stop cancels it.
 */
class SetupNewSleepTimerPreferenceListener(
    private val fragment: Fragment,
    private val preference: SleepTimerPreference
) : SleepTimerPreference.PropertyClicked {

    override fun onDurationClicked(value: Int, key: String) {
        // The dialog receives the current minutes as its initial value.
        SleepTimerDurationDialogFragment().apply { arguments = bundleOf("com.tordato.EXTRA_INITIAL_VALUE" to value) }
            .show(fragment.parentFragmentManager, "preference.dialog")
    }

    override fun onTimerStarted(stopTime: Long) {
        val context = preference.context
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // On Android 12 and later, exact alarms need the user's permission; without it an inexact
        // alarm is set, which may fire somewhat after stopTime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            // stopTime is wall-clock milliseconds (RTC_WAKEUP), and the alarm wakes the device
            // even while it is idle.
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, stopTime, stopIntent(context))
        } else {
            AlarmManagerCompat.setAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, stopTime, stopIntent(context))
        }
    }

    override fun onTimerStopped() {
        val context = preference.context
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(stopIntent(context))
    }

    /**
     * Request code 0 with the same action and package gives the same PendingIntent on each call,
     * which is what lets cancel find the alarm set by onTimerStarted; FLAG_UPDATE_CURRENT reuses
     * it instead of making a second one.
     */
    private fun stopIntent(context: Context): PendingIntent = PendingIntent.getBroadcast(
        context, 0, Intent(ACTION_STOP_TIMER).setPackage(context.packageName),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    companion object {
        const val ACTION_STOP_TIMER = "com.tordato.action.ACTION_STOP_TIMER"
    }
}
