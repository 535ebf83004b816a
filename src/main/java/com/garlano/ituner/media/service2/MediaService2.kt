/*
 * Runs playback behind a media session and serves favourite radios to browser clients. onCreate
 * builds the session, then hands it and a LocalRemotePlayer (local player plus cast adapter) to
 * the presenter, which handles the session callbacks. The presenter reports each playback state
 * back through onPlaybackStateChanged. That method moves the service into the foreground while
 * loading or playing, keeps a dismissible notification while paused, and removes the notification
 * and stops the service for any other state. Media buttons and notification actions reach the
 * session through onStartCommand.
 */
package com.garlano.ituner.media.service2

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.player.LocalRemotePlayer
import com.garlano.ituner.media.player.cast.GoogleCastPlayerAdapter
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.utils.NotificationChannelsHelper
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntityQueries
import com.garlano.mytunercustomplayer.LocalMediaPlayer

/**
 * Plays radios and podcast episodes for the app's screens, the notification, media buttons and
 * car or watch clients: a media browser service around one media session. It stays in the
 * foreground, with its notification, while something plays.
 */
class MediaService2 : MediaBrowserServiceCompat() {

    private lateinit var session: MediaSessionCompat
    internal lateinit var presenter: MediaService2Presenter
    /**
     * Whether startForegroundService has already been called during the current run of playback.
     * It is cleared when playback ends.
     */
    private var started = false

    override fun onCreate() {
        super.onCreate()
        NotificationChannelsHelper.initializeNotificationChannels(this)
        session = MediaSessionCompat(this, "MediaService2")
        packageManager.getLaunchIntentForPackage(packageName)?.let {
            // Without a launch intent the session has no activity, so the notification gets no
            // content intent either.
            session.setSessionActivity(PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE))
        }
        session.setRatingType(RatingCompat.RATING_HEART)
        presenter = MediaService2Presenter(application, session, LocalRemotePlayer(LocalMediaPlayer(this), GoogleCastPlayerAdapter(this)), ::onPlaybackStateChanged)
        // The callback is set and the session activated before the token is published, so a client
        // never connects to a session that cannot yet take commands.
        session.setCallback(presenter)
        session.isActive = true
        sessionToken = session.sessionToken
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Notification actions and the delete intent come back here as media button intents.
        // START_NOT_STICKY stops the system from recreating the service without one.
        MediaButtonReceiver.handleIntent(session, intent)
        return START_NOT_STICKY
    }

    /**
     * Every client gets the same root, whatever its package.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) = BrowserRoot(ROOT, null)

    /** The root lists the favourite radios. */
    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        // Any parent other than the root gets an empty list. Favourites that are not radios are
        // dropped.
        val radios = if (parentId != ROOT) emptyList() else UserSelectedEntityQueries
            .getAllFavorites(MyApplication.instance.daoSession, listOf(UserSelectedEntity.MediaType.RADIO))
            .mapNotNull { it.selectable as? Radio }
        result.sendResult(radios.map { radio ->
            val description = MediaDescriptionCompat.Builder().setMediaId(radio.mediaID).setTitle(radio.title)
                .setIconUri(radio.imageURL?.let(Uri::parse)).build()
            MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
        }.toMutableList())
    }

    override fun onDestroy() {
        presenter.release()
        session.release()
        super.onDestroy()
    }

    private fun onPlaybackStateChanged(state: PlaybackStateCompat) {
        when {
            // startForeground is called on every loading or playing state, not only the first, so
            // the notification follows each new state and metadata.
            PlaybackStateUtils.isLoadingOrPlaying(state) -> {
                if (!started) {
                    started = true
                    // The service is started as well as bound, so it can outlive its clients
                    // unbinding. The started flag stops a new start command being sent on every
                    // state change.
                    ContextCompat.startForegroundService(this, Intent(this, MediaService2::class.java))
                }
                startForeground(NOTIFICATION_ID, notification(state))
            }
            state.state == PlaybackStateCompat.STATE_PAUSED -> {
                // DETACH leaves the foreground but keeps the notification, which notify then
                // refreshes with a play action.
                ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH)
                NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification(state))
            }
            else -> {
                ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
                NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID)
                started = false
                // Bound clients still keep the service alive after stopSelf.
                stopSelf()
            }
        }
    }

    private fun notification(state: PlaybackStateCompat): android.app.Notification {
        // Title and subtitle come from the session's current metadata. With no metadata, the
        // notification has no text.
        val metadata = session.controller.metadata
        val playing = PlaybackStateUtils.isLoadingOrPlaying(state)
        // The single action toggles: pause while loading or playing, play otherwise.
        val action = if (playing) {
            NotificationCompat.Action(R.drawable.mytuner_vec_pause, getString(R.string.TRANS_PAUSE),
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PAUSE))
        } else {
            NotificationCompat.Action(R.drawable.mytuner_vec_play, getString(R.string.TRANS_PLAY),
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_PLAY))
        }
        return NotificationCompat.Builder(this, NotificationChannelsHelper.CHANNEL_PLAYER)
            .setSmallIcon(R.drawable.mytuner_vec_play)
            .setContentTitle(metadata?.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE))
            .setContentText(metadata?.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE))
            .setContentIntent(session.controller.sessionActivity)
            .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .addAction(action)
            .setStyle(androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(session.sessionToken).setShowActionsInCompactView(0))
            .build()
    }

    companion object {
        /** Playback request extra naming where the play was asked for, stored with its playback event. */
        const val EXTRA_STATISTICS = "tordato.STATISTICS"
        private const val ROOT = "root"
        /**
         * Foreground, notify and cancel all use this id, so they act on the same notification.
         */
        private const val NOTIFICATION_ID = 1001
    }
}
