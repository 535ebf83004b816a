package com.garlano.ituner.cast

import com.garlano.mytunercustomplayer.AbstractMediaPlayer
import io.reactivex.Observable

/** A player on another device (a cast receiver), driven like the local player while it is connected. */
interface RemoteMediaPlayer {

    enum class ConnectionStatus { DISCONNECTED, CONNECTING, CONNECTED }

    /** Milliseconds. */
    val currentPosition: Long
    val duration: Long
    val isBuffering: Boolean
    val isPlaying: Boolean
    val icyMetadata: String

    /** The connection to the remote device: its status now, then each change. */
    fun observeConnectionStatus(): Observable<ConnectionStatus>

    fun initEqualizer()
    fun setEqualizerPreset(preset: Short)
    fun setVolume(volume: Float)
    fun setDataSource(dataSource: String?, metadataTitle: String?, metadataSubtitle: String?, metadataImageUrl: String?)
    fun prepareAsync(playWhenReady: Boolean, startPositionMs: Long)
    fun play()
    fun pause()
    fun seekTo(msec: Long)
    fun seekToDefaultPosition()
    fun reset()
    fun release()
    fun setOnStateListener(listener: AbstractMediaPlayer.OnStateListener?)
    fun setOnMetadataListener(listener: AbstractMediaPlayer.OnMetadataListener?)
}
