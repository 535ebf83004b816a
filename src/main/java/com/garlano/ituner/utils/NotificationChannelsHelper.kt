/*
 * Registers the low-importance, badge-free channel that the playback notification posts to, shown
 * under the app's name.
 */
package com.garlano.ituner.utils

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.garlano.itunerlib.R

object NotificationChannelsHelper {
    /** The channel of the playback notification. */
    const val CHANNEL_PLAYER = "CID_PLAYER"

    @JvmStatic
    fun initializeNotificationChannels(context: Context) {
        // Android keeps one channel per id, so running this at every start reuses the existing
        // channel rather than adding a second one.
        NotificationManagerCompat.from(context).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_PLAYER, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName(context.getString(R.string.app_name))
                .setShowBadge(false)
                .build()
        )
    }
}
