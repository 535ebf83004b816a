/*
 * Gives a MediaPlayer-like API over the RemoteMediaClient of the current cast session.
 * setDataSource resets, takes the session's client, registers one status callback and loads the
 * media; play, pause and seek then go to that client. Each status update runs onStatus, which
 * compares the device's player state with the last state seen and turns changes into listener
 * calls. prepared and seeking are per-load flags that reset clears, so onPrepared fires once per
 * load. Before setDataSource, or after reset, the controls do nothing and the getters return zero
 * or false.
 */
package com.garlano.coreprovider.cast

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import io.reactivex.Observable

/**
 * Plays a stream on the device of the current cast session and tells its listener what the device
 * reports: buffering, prepared (first playing or paused state after a load), play/pause, seeks done,
 * the end of the media and errors.
 */
class GoogleCastMediaPlayer(context: Context) {

    /**
     * Every field may be null; a null url is loaded as an empty content id.
     */
    class DataSourceInfo(val url: String?, val title: String?, val subtitle: String?, val image: String?)

    /**
     * Errors reuse MediaPlayer's what/extra codes.
     */
    interface MediaPlayerListener {
        fun onBufferingChanged(isBuffering: Boolean)
        fun onPlayPauseChanged()
        fun onPrepared()
        fun onError(what: Int, extra: Int)
        fun onCompletion()
        fun onSeekComplete()
    }

    private val castContext = CastContext.getSharedInstance(context)
    private var listener: MediaPlayerListener? = null
    private var client: RemoteMediaClient? = null
    /**
     * The last state onStatus saw; UNKNOWN after reset, so the first real state counts as a
     * change.
     */
    private var playerState = MediaStatus.PLAYER_STATE_UNKNOWN
    private var prepared = false
    /**
     * Set by seekTo and cleared, with onSeekComplete, at the next status update, whatever that
     * update reports.
     */
    private var seeking = false
    /**
     * A single instance, so reset unregisters the same callback that setDataSource registered.
     */
    private val callback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() = onStatus()
    }

    /** Milliseconds. */
    val currentPosition: Long get() = client?.approximateStreamPosition ?: 0L
    /**
     * Milliseconds as well; 0 when there is no client.
     */
    val duration: Long get() = client?.streamDuration ?: 0L
    val isBuffering: Boolean get() = client?.isBuffering == true
    val isPlaying: Boolean get() = client?.isPlaying == true

    /** The [com.google.android.gms.cast.framework.CastState] now, then each change. */
    fun observeConnectionStatus(): Observable<Int> = Observable.create<Int> { emitter ->
        val stateListener = CastStateListener { emitter.onNext(it) }
        // Disposing the subscription removes the listener, so CastContext stops holding the
        // emitter; startWith first emits the state at assembly time.
        castContext.addCastStateListener(stateListener)
        emitter.setCancellable { castContext.removeCastStateListener(stateListener) }
    }.startWith(castContext.castState)

    fun setMediaListener(listener: MediaPlayerListener?) {
        this.listener = listener
    }

    /** Loads [source] on the cast device; without a cast session this is an error. */
    fun setDataSource(source: DataSourceInfo, playWhenReady: Boolean, startPositionMs: Long) {
        // Drops any earlier load, so the old client's callbacks stop and the per-load flags start
        // fresh.
        reset()
        val client = castContext.sessionManager.currentCastSession?.remoteMediaClient
        if (client == null) {
            // No cast session: reported as what=MEDIA_ERROR_UNKNOWN, extra=MEDIA_ERROR_IO, and the
            // player stays without a client.
            listener?.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO)
            return
        }
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK)
        source.title?.let { metadata.putString(MediaMetadata.KEY_TITLE, it) }
        source.subtitle?.let { metadata.putString(MediaMetadata.KEY_SUBTITLE, it) }
        source.image?.let { metadata.addImage(WebImage(Uri.parse(it))) }
        this.client = client
        // Registered before load, so the status updates of this load reach onStatus.
        client.registerCallback(callback)
        client.load(MediaInfo.Builder(source.url.orEmpty()).setMetadata(metadata).build(), playWhenReady, startPositionMs)
    }

    fun start() {
        client?.play()
    }

    fun pause() {
        client?.pause()
    }

    fun seekTo(msec: Long) {
        val client = client ?: return
        // seeking is set only when a client exists; the next status update ends it, even if that
        // update came before the seek finished.
        seeking = true
        client.seek(msec)
    }

    /** The start of the media. */
    fun seekToDefaultPosition() = seekTo(0L)

    /** Stops the media on the device and forgets it. */
    fun reset() {
        // Unregistering before stop keeps the stop's own status updates from reaching the
        // listener.
        client?.unregisterCallback(callback)
        client?.stop()
        client = null
        playerState = MediaStatus.PLAYER_STATE_UNKNOWN
        prepared = false
        seeking = false
    }

    fun release() {
        reset()
        // Also drops the listener; later events need setMediaListener again.
        listener = null
    }

    private fun onStatus() {
        // Late updates after reset are ignored.
        val client = client ?: return
        val previous = playerState
        playerState = client.playerState
        // Going from BUFFERING straight to IDLE ends buffering; the IDLE branch below then reports
        // why.
        if (playerState == MediaStatus.PLAYER_STATE_IDLE && previous == MediaStatus.PLAYER_STATE_BUFFERING) listener?.onBufferingChanged(false)
        // Only changes report: a repeated state, such as PLAYING then PLAYING around a seek, gives
        // no play/pause call.
        if (playerState != previous) when (playerState) {
            MediaStatus.PLAYER_STATE_BUFFERING -> listener?.onBufferingChanged(true)
            MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.PLAYER_STATE_PAUSED -> {
                if (previous == MediaStatus.PLAYER_STATE_BUFFERING) listener?.onBufferingChanged(false)
                // Once per load; later play/pause switches only call onPlayPauseChanged.
                if (!prepared) {
                    prepared = true
                    listener?.onPrepared()
                }
                listener?.onPlayPauseChanged()
            }
            // Idle reasons other than FINISHED and ERROR report nothing.
            MediaStatus.PLAYER_STATE_IDLE -> when (client.idleReason) {
                MediaStatus.IDLE_REASON_FINISHED -> listener?.onCompletion()
                MediaStatus.IDLE_REASON_ERROR -> listener?.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
            }
        }
        // Checked on every update, with or without a state change.
        if (seeking) {
            seeking = false
            listener?.onSeekComplete()
        }
    }
}
