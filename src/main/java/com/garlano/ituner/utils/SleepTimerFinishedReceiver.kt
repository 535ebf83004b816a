/*
 * Ends a running sleep timer when its stop broadcast arrives. It stores the not-started marker as
 * the timer's start timestamp and then sends a media-button stop intent, so playback halts through
 * the normal media session path.
 */
package com.garlano.ituner.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.session.MediaButtonReceiver
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import emisoras.dominicanas.online.radio.R

/**
 * Handles <code>com.tordato.action.ACTION_STOP_TIMER</code> action.
 * Resets stored start time of the sleep timer and stops playback.
 */
class SleepTimerFinishedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val ctx = context ?: return
        intent ?: return

        // Any other action is ignored. For this one, the stored start time is reset before the
        // stop command is sent.
        if (intent.action == "com.tordato.action.ACTION_STOP_TIMER") {
            // Clear stored value
            PreferencesHelpers.setLongSetting(
                ctx,
                R.string.pref_key_sleep_timer_started_timestamp,
                SLEEP_TIMER_NOT_STARTED_VALUE.toLong()
            )

            // Stop playback
            MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP).send()
        }
    }

    companion object {
        /**
         * A start timestamp of 0 means no sleep timer is running.
         */
        internal const val SLEEP_TIMER_NOT_STARTED_VALUE = 0
    }
}
