package com.garlano.ituner.media.player

import com.garlano.ituner.media.player.listeners.MetadataListener
import com.garlano.mytunercustomplayer.AbstractMediaPlayer

/** The player the media service drives: the player on this device. */
class LocalRemotePlayer(private val player: AbstractMediaPlayer) {

    val isPlaying: Boolean get() = player.isPlaying
    val currentPosition: Long get() = player.currentPosition

    fun setOnStateListener(listener: AbstractMediaPlayer.OnStateListener?) = player.setOnStateListener(listener)

    private var listener: MetadataListener? = null

    /** Told the stream's titles: by the player when it reads them, else by whatever hosts the stream. */
    val metadataListener: MetadataListener? get() = listener

    fun setMetadataListener(listener: MetadataListener?) {
        this.listener = listener
        player.setOnMetadataListener(listener?.let { AbstractMediaPlayer.OnMetadataListener(it::onMetadataUpdate) })
    }

    /** Loads the stream and plays it once it is ready, from [startPositionMs]. */
    fun load(url: String?, title: String?, subtitle: String?, imageUrl: String?, startPositionMs: Long) {
        player.setDataSource(url, title, subtitle, imageUrl)
        player.prepareAsync(true, startPositionMs)
    }

    fun play() = player.play()
    fun pause() = player.pause()
    fun stop() = player.reset()
    fun release() = player.release()
}
