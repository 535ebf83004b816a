/*
 * Adapts a Google Cast media player to the RemoteMediaPlayer interface. setDataSource only stores
 * the stream address and metadata; prepareAsync packs them into a DataSourceInfo, attaches the
 * inner listener and hands the source to the cast player, so setDataSource has to come first or
 * nulls are sent. Status properties and transport calls pass straight through, and the inner
 * listener relays cast player events to whatever state listener is set when each event arrives.
 */
package com.garlano.ituner.media.player.cast

import android.content.Context

import com.garlano.coreprovider.cast.GoogleCastMediaPlayer
import com.garlano.ituner.cast.RemoteMediaPlayer
import com.garlano.mytunercustomplayer.AbstractMediaPlayer

import io.reactivex.Observable

class GoogleCastPlayerAdapter(val context: Context) : RemoteMediaPlayer {
    private val castMediaPlayer = GoogleCastMediaPlayer(context)

    /**
     * One listener instance serves every prepareAsync call and is attached again each time.
     */
    private val castMediaPlayerListener = PlayerListener()
    /**
     * Held until prepareAsync; stays null if setDataSource was never called.
     */
    private var dataSource: String? = null
    private var metadataTitle: String? = null
    private var metadataSubtitle: String? = null
    private var metadataImageUrl: String? = null
    private var onState: AbstractMediaPlayer.OnStateListener? = null
    override val currentPosition: Long get() = castMediaPlayer.currentPosition
    override val duration: Long get() = castMediaPlayer.duration
    override val isBuffering: Boolean get() = castMediaPlayer.isBuffering
    override val isPlaying: Boolean get() = castMediaPlayer.isPlaying

    /**
     * Each status emitted by the cast player is converted with connectionStatusOf, one value out
     * per value in.
     */
    override fun observeConnectionStatus(): Observable<RemoteMediaPlayer.ConnectionStatus> =
        castMediaPlayer.observeConnectionStatus()
            .map { status -> status.connectionStatusOf() }

    override val icyMetadata: String = ""

    override fun initEqualizer() {}
    override fun pause() = castMediaPlayer.pause()
    override fun play() = castMediaPlayer.start()

    override fun prepareAsync(playWhenReady: Boolean, startPositionMs: Long) {
        val source = GoogleCastMediaPlayer.DataSourceInfo(
            dataSource,
            metadataTitle,
            metadataSubtitle,
            metadataImageUrl
        )
        // The listener is attached before the source is set, so callbacks caused by loading this
        // source have somewhere to go.
        castMediaPlayer.setMediaListener(castMediaPlayerListener)
        castMediaPlayer.setDataSource(source, playWhenReady, startPositionMs)
    }

    override fun release() {
        castMediaPlayer.release()
    }

    override fun reset() {
        castMediaPlayer.reset()
    }

    override fun seekTo(msec: Long) {
        castMediaPlayer.seekTo(msec)
    }

    override fun setDataSource(
        dataSource: String?,
        metadataTitle: String?,
        metadataSubtitle: String?,
        metadataImageUrl: String?
    ) {
        this.dataSource = dataSource
        this.metadataTitle = metadataTitle
        this.metadataSubtitle = metadataSubtitle
        this.metadataImageUrl = metadataImageUrl
    }

    override fun setEqualizerPreset(preset: Short) {}

    override fun setOnMetadataListener(listener: AbstractMediaPlayer.OnMetadataListener?) {}

    /**
     * Only stored; the inner listener reads it on every callback, so it can be set, replaced or
     * cleared with null at any time, even after prepareAsync.
     */
    override fun setOnStateListener(listener: AbstractMediaPlayer.OnStateListener?) {
        onState = listener
    }

    override fun setVolume(volume: Float) {}

    override fun seekToDefaultPosition() {
        castMediaPlayer.seekToDefaultPosition()
    }

    inner class PlayerListener : GoogleCastMediaPlayer.MediaPlayerListener {
        override fun onBufferingChanged(isBuffering: Boolean) {
            onState?.onBufferingChanged(isBuffering)
        }

        override fun onPlayPauseChanged() {
            onState?.onPlayPauseChanged()
        }

        override fun onPrepared() {
            onState?.onPrepared()
        }

        override fun onError(what: Int, extra: Int) {
            // The fixed tag "REMOTE" is passed as the error source together with the cast player's
            // two codes, unchanged.
            onState?.onError("REMOTE", what, extra)
        }

        override fun onCompletion() {
            onState?.onCompletion()
        }

        override fun onSeekComplete() {
            onState?.onSeekComplete()
        }
    }
}
