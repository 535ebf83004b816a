package com.garlano.mytunercustomplayer

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.PowerManager
import timber.log.Timber

/** [AbstractMediaPlayer] on the device's own MediaPlayer, which reads no in-stream metadata. */
class LocalMediaPlayer(private val context: Context) : AbstractMediaPlayer() {

    private var player: MediaPlayer? = null
    private var dataSource: String? = null
    private var prepared = false
    private var playWhenReady = false
    private var stateListener: OnStateListener? = null

    private var isBuffering = false

    override val isPlaying: Boolean
        get() = prepared && player?.isPlaying == true

    override val currentPosition: Long
        get() = if (prepared) player!!.currentPosition.toLong() else 0L

    override fun setDataSource(dataSource: String?, metadataTitle: String?, metadataSubtitle: String?, metadataImageUrl: String?) {
        this.dataSource = dataSource
    }

    override fun prepareAsync(playWhenReady: Boolean, startPositionMs: Long) {
        reset()
        this.playWhenReady = playWhenReady
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        mediaPlayer.setAudioAttributes(
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
        )
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK)
        mediaPlayer.setOnPreparedListener {
            prepared = true
            setBuffering(false)
            if (startPositionMs > 0) it.seekTo(startPositionMs.toInt())
            stateListener?.onPrepared()
            if (this.playWhenReady) play()
        }
        mediaPlayer.setOnInfoListener { _, what, _ ->
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> setBuffering(true)
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> setBuffering(false)
            }
            false
        }
        mediaPlayer.setOnErrorListener { _, what, extra ->
            fail(what, extra)
            true
        }
        mediaPlayer.setOnCompletionListener { stateListener?.onCompletion() }
        mediaPlayer.setOnSeekCompleteListener { stateListener?.onSeekComplete() }
        try {
            mediaPlayer.setDataSource(dataSource)
            setBuffering(true)
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            Timber.w(e, "Cannot open %s", dataSource)
            fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO)
        }
    }

    private fun fail(what: Int, extra: Int) {
        reset()
        stateListener?.onError("LOCAL", what, extra)
    }

    private fun setBuffering(buffering: Boolean) {
        if (isBuffering == buffering) return
        isBuffering = buffering
        stateListener?.onBufferingChanged(buffering)
    }

    override fun play() {
        playWhenReady = true
        if (prepared) {
            player?.start()
            stateListener?.onPlayPauseChanged()
        }
    }

    override fun pause() {
        playWhenReady = false
        if (prepared) player?.pause()
        stateListener?.onPlayPauseChanged()
    }

    override fun reset() {
        player?.release()
        player = null
        prepared = false
        isBuffering = false
    }

    override fun release() = reset()

    override fun setOnStateListener(listener: OnStateListener?) {
        stateListener = listener
    }

    /** The device's MediaPlayer gives no stream metadata, so this listener is never called. */
    override fun setOnMetadataListener(listener: OnMetadataListener?) {}
}
