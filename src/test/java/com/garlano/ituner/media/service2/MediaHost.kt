/*
 * Shadows for MediaSession, MediaController and its transport controls that connect them within
 * one process through shared state in this object. The session's setCallback resets that state and
 * records the callback and its handler. Controller commands and media keys are posted to that
 * handler as calls on the callback. Each metadata or state the session sets is stored for
 * controllers to read and posted to every registered controller callback on that callback's own
 * handler. bindService() and stream() provide the rest a test needs: a bound media service whose
 * network counts as reachable, and streams that ShadowMediaPlayer can open or fail to open.
 */
package com.garlano.ituner.media.service2

import android.media.MediaMetadata
import android.media.Rating
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import androidx.media.MediaBrowserServiceCompat
import com.garlano.ituner.media.service2.dependencies.reachability.ReachabilityListener
import com.garlano.ituner.media.service2.dependencies.reachability.ReachabilityVerifier
import com.tordato.countryradios.bindMediaService
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * What the system does for the media service, which Robolectric does not: binds the app's browser
 * connections to the service, carries controller commands to the session and the session's
 * metadata and state back to its controllers, and knows the streams' media.
 */
object MediaHost {
    /**
     * The three shadow classes of this object, gathered in one array.
     */
    val shadows = arrayOf(LocalSession::class, LocalController::class, LocalTransportControls::class)

    /**
     * Set by the session's setCallback; while it is null, commands to the session are dropped.
     */
    private var callback: MediaSession.Callback? = null
    /**
     * The handler session commands are posted to; the main looper's when setCallback is given
     * none.
     */
    private var handler: Handler? = null
    /**
     * The last metadata and state the session set, returned to controllers and cleared whenever a
     * new callback is set.
     */
    private var metadata: MediaMetadata? = null
    private var state: PlaybackState? = null
    /**
     * Registered controller callbacks, each paired with the handler its notifications are posted
     * to.
     */
    private val controllerCallbacks = mutableListOf<Pair<MediaController.Callback, Handler>>()

    /** Creates the service and lets connections bind to it; the internet counts as reachable. */
    fun bindService(): MediaService2 = bindMediaService().apply {
        // Replaces the presenter's reachability check so that playback never waits on a real
        // network.
        presenter.reachabilityVerifier = object : ReachabilityVerifier {
            override fun getLatestIsReachable() = true
            // Answers at once on the calling thread; !! requires the caller to pass a listener.
            override fun verify(listener: ReachabilityListener?) = listener!!.onNetworkReachableChanged(true)
        }
    }

    /** The stream plays, or fails to open when [fails]. */
    fun stream(url: String, fails: Boolean = false) {
        // Registered under the data source form that ShadowMediaPlayer looks up when a player
        // opens this URL.
        val source = DataSource.toDataSource(url)
        // A failing stream throws IOException on open; a playing one gets a duration of
        // Int.MAX_VALUE / 2, 1 073 741 823 ms or about 12 days, so it never ends in a test, and a
        // preparation delay of 0.
        if (fails) ShadowMediaPlayer.addException(source, java.io.IOException("unreachable"))
        else ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(Int.MAX_VALUE / 2, 0))
    }

    private fun toSession(command: MediaSession.Callback.() -> Unit) {
        // With no session callback the command is dropped silently.
        val callback = callback ?: return
        // Posting rather than calling directly runs the command on the session's handler, in order
        // with the other work queued there.
        handler!!.post { callback.command() }
    }

    @Implements(MediaSession::class)
    class LocalSession {
        @Implementation
        protected fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
            // A new callback starts a new session: earlier controllers, metadata and state are
            // forgotten.
            controllerCallbacks.clear()
            metadata = null
            state = null
            MediaHost.callback = callback
            MediaHost.handler = handler ?: Handler(Looper.getMainLooper())
        }

        @Implementation
        protected fun setMetadata(metadata: MediaMetadata?) {
            MediaHost.metadata = metadata
            // The stored value is updated first, so a controller that reads on notification sees
            // the new metadata.
            controllerCallbacks.forEach { (callback, handler) -> handler.post { callback.onMetadataChanged(metadata) } }
        }

        @Implementation
        protected fun setPlaybackState(state: PlaybackState?) {
            MediaHost.state = state
            // The state must be non-null whenever a controller is registered, since each
            // notification dereferences it.
            controllerCallbacks.forEach { (callback, handler) -> handler.post { callback.onPlaybackStateChanged(state!!) } }
        }
    }

    @Implements(MediaController::class)
    class LocalController {
        @Implementation
        protected fun getMetadata() = metadata

        @Implementation
        protected fun getPlaybackState() = state

        @Implementation
        protected fun registerCallback(callback: MediaController.Callback, handler: Handler?) {
            // Without a handler, notifications go to the registering thread's looper; !! requires
            // that thread to have one.
            controllerCallbacks += callback to (handler ?: Handler(Looper.myLooper()!!))
        }

        @Implementation
        protected fun unregisterCallback(callback: MediaController.Callback) {
            // Removes every registration of this callback, whatever its handler.
            controllerCallbacks.removeAll { it.first == callback }
        }

        /** The system's media keys (media-button receiver): a key press becomes the session's command. */
        @Implementation
        protected fun dispatchMediaButtonEvent(event: KeyEvent): Boolean {
            // Only key-down events act, so a press and release give one command; other key codes
            // do nothing but are still reported as handled.
            if (event.action == KeyEvent.ACTION_DOWN) when (event.keyCode) {
                KeyEvent.KEYCODE_MEDIA_STOP -> toSession { onStop() }
                KeyEvent.KEYCODE_MEDIA_PAUSE -> toSession { onPause() }
                KeyEvent.KEYCODE_MEDIA_PLAY -> toSession { onPlay() }
            }
            return true
        }
    }

    @Implements(MediaController.TransportControls::class)
    class LocalTransportControls {
        @Implementation
        protected fun play() = toSession { onPlay() }

        @Implementation
        protected fun pause() = toSession { onPause() }

        @Implementation
        protected fun stop() = toSession { onStop() }

        @Implementation
        protected fun seekTo(pos: Long) = toSession { onSeekTo(pos) }

        @Implementation
        protected fun playFromMediaId(mediaId: String, extras: Bundle?) = toSession { onPlayFromMediaId(mediaId, extras ?: Bundle()) }

        @Implementation
        protected fun playFromSearch(query: String, extras: Bundle?) = toSession { onPlayFromSearch(query, extras ?: Bundle()) }

        @Implementation
        protected fun setRating(rating: Rating) = toSession { onSetRating(rating) }
    }
}
