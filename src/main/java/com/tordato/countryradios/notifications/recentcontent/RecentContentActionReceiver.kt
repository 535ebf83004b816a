/*
 * Starts playback of one suggested item when its play action is broadcast: it checks the action
 * and media ID, removes the suggestions notification and its pending image loads, then binds to
 * the media service. onReceive keeps the broadcast alive with goAsync. It passes that pending
 * result to MediaServiceConnectionCallback, which sends the play command once connected and then
 * finishes both the connection and the result.
 */
package com.tordato.countryradios.notifications.recentcontent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.media.session.MediaControllerCompat

import androidx.core.app.NotificationManagerCompat

import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.squareup.picasso.Picasso

import timber.log.Timber

class RecentContentActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return
        if (intent.action != "com.tordato.recentcontent.ACTION_PLAY_ID") return

        val mediaId = MediaServiceMediaId.fromMediaId(intent.getStringExtra("com.tordato.recentcontent.EXTRA_MEDIA_ID"))
        // When fromMediaId returns null, the broadcast ends here and the notification is left in
        // place.
        if (mediaId == null) {
            Timber.d("Media ID is missing or invalid, cannot play recent content")
            return
        }

        // Pending loads under this tag are cancelled first, because a finished Picasso load would
        // repost notification 1110 after the next line removes it.
        Picasso.get().cancelTag("NOTIFICATION_SUGGESTIONS")
        NotificationManagerCompat.from(context).cancel(1110)

        // From here, the result must be finished exactly once, and that happens in the callback.
        val pendingResult = goAsync()
        // A missing position defaults to 0, and that value is reported to analytics.
        val itemPosition = intent.getIntExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", 0)

        val connection = MyMediaBrowserConnection(context.applicationContext, MediaService2::class.java)
        connection.setConnectionListener(MediaServiceConnectionCallback(connection, pendingResult, mediaId, itemPosition))

        connection.connect()
    }

    class MediaServiceConnectionCallback(
            private var connection: MyMediaBrowserConnection,
            private var pendingResult: BroadcastReceiver.PendingResult,
            private val mediaId: MediaServiceMediaId,
            private val itemPosition: Int,
    ) : MyMediaBrowserConnection.ConnectionListener {

        /**
         * Guards against disconnecting or finishing the pending result twice if onConnected fires
         * again.
         */
        private var isFinished = false

        override fun onDisconnected() {
        }

        override fun onConnected(mediaController: MediaControllerCompat) {
            mediaController.transportControls.playFromMediaId(mediaId.toMediaSessionId(), null)
            // An analytics failure is swallowed so it cannot skip the cleanup below.
            runCatching {
                MyApplication.getInstance().analyticsManager.clickedSuggestionsNotificationPlayable(itemPosition)
            }
            if (!isFinished) {
                isFinished = true
                connection.disconnect()
                pendingResult.finish()
            }
        }
    }

}
