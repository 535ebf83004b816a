/*
 * Launches the system audio-effect control panel for this package's music, only logging when no
 * app can handle it.
 */
package com.tordato.countryradios.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.media.audiofx.AudioEffect
import timber.log.Timber

object EqualizerHelper {
    /** Opens the system's audio-effect panel (the device equalizer) for the app's music. */
    fun openActivity(context: Context, fromPlayer: Boolean) {
        val intent = Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)
            .putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.packageName)
            .putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC)
        // A context that is not an activity needs NEW_TASK to start an activity, otherwise
        // startActivity throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.w(e, "No equalizer on this device (from player: %s)", fromPlayer)
        }
    }
}
