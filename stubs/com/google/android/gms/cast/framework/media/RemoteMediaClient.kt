// Stand-in for play-services-cast-framework's RemoteMediaClient together with the cast device it
// drives: the device keeps the media it was told to play, plays it once loaded (on the next main
// loop turn), and reports each change of state to the registered callbacks.
package com.google.android.gms.cast.framework.media

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaStatus

class RemoteMediaClient internal constructor() {
    abstract class Callback {
        open fun onStatusUpdated() {}
    }

    private val callbacks = mutableListOf<Callback>()
    private val main = Handler(Looper.getMainLooper())
    private var position = 0L
    private var since = 0L

    var mediaInfo: MediaInfo? = null
        private set
    var playerState = MediaStatus.PLAYER_STATE_IDLE
        private set
    /**
     * Nothing here ends or fails playback, so the idle reasons FINISHED and ERROR never occur; a
     * real device reports them.
     */
    var idleReason = MediaStatus.IDLE_REASON_NONE
        private set

    val isPlaying get() = playerState == MediaStatus.PLAYER_STATE_PLAYING
    val isBuffering get() = playerState == MediaStatus.PLAYER_STATE_BUFFERING
    val approximateStreamPosition: Long
        get() = position + if (isPlaying) SystemClock.elapsedRealtime() - since else 0L
    val streamDuration: Long get() = mediaInfo?.streamDuration ?: MediaInfo.UNKNOWN_DURATION

    fun registerCallback(callback: Callback) {
        callbacks += callback
    }

    fun unregisterCallback(callback: Callback) {
        callbacks -= callback
    }

    /**
     * Returns nothing and reaches no device; the real method returns a PendingResult, and its
     * state follows the receiver's reply.
     */
    fun load(mediaInfo: MediaInfo, autoplay: Boolean, playPosition: Long) {
        this.mediaInfo = mediaInfo
        position = playPosition
        update(MediaStatus.PLAYER_STATE_BUFFERING)
        main.post {
            if (this.mediaInfo === mediaInfo) update(if (autoplay) MediaStatus.PLAYER_STATE_PLAYING else MediaStatus.PLAYER_STATE_PAUSED)
        }
    }

    fun play() {
        if (mediaInfo != null) update(MediaStatus.PLAYER_STATE_PLAYING)
    }

    fun pause() {
        if (mediaInfo != null) update(MediaStatus.PLAYER_STATE_PAUSED)
    }

    fun seek(position: Long) {
        if (mediaInfo == null) return
        this.position = position
        since = SystemClock.elapsedRealtime()
        update(playerState)
    }

    fun stop() {
        if (mediaInfo == null) return
        mediaInfo = null
        idleReason = MediaStatus.IDLE_REASON_CANCELED
        update(MediaStatus.PLAYER_STATE_IDLE)
    }

    private fun update(state: Int) {
        position = approximateStreamPosition
        since = SystemClock.elapsedRealtime()
        playerState = state
        callbacks.toList().forEach { it.onStatusUpdated() }
    }
}
