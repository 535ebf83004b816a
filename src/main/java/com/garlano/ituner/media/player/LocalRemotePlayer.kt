package com.garlano.ituner.media.player

import com.garlano.ituner.cast.RemoteMediaPlayer
import com.garlano.ituner.media.player.listeners.MetadataListener
import com.garlano.mytunercustomplayer.AbstractMediaPlayer

/**
 * The player the media service drives: the player on this device, or the [remote] one while it is
 * connected. What plays moves to the remote player when it connects, and back when it disconnects.
 */
class LocalRemotePlayer(private val player: AbstractMediaPlayer, private val remote: RemoteMediaPlayer? = null) {

    private var casting = false
    private var source: Array<String?>? = null
    private val cast get() = remote?.takeIf { casting }
    private val connection = remote?.observeConnectionStatus()
        ?.subscribe { switchTo(it == RemoteMediaPlayer.ConnectionStatus.CONNECTED) }

    val isPlaying: Boolean get() = cast?.isPlaying ?: player.isPlaying
    val currentPosition: Long get() = cast?.currentPosition ?: player.currentPosition

    fun setOnStateListener(listener: AbstractMediaPlayer.OnStateListener?) {
        player.setOnStateListener(listener)
        remote?.setOnStateListener(listener)
    }

    /** Told the stream's titles as the player reads them. */
    fun setMetadataListener(listener: MetadataListener?) {
        val onMetadata = listener?.let { AbstractMediaPlayer.OnMetadataListener(it::onMetadataUpdate) }
        player.setOnMetadataListener(onMetadata)
        remote?.setOnMetadataListener(onMetadata)
    }

    /** Loads the stream and plays it once it is ready, from [startPositionMs]. */
    fun load(url: String?, title: String?, subtitle: String?, imageUrl: String?, startPositionMs: Long) {
        source = arrayOf(url, title, subtitle, imageUrl)
        val cast = cast
        if (cast != null) {
            cast.setDataSource(url, title, subtitle, imageUrl)
            cast.prepareAsync(true, startPositionMs)
        } else {
            player.setDataSource(url, title, subtitle, imageUrl)
            player.prepareAsync(true, startPositionMs)
        }
    }

    fun play() = cast?.play() ?: player.play()
    fun pause() = cast?.pause() ?: player.pause()

    /** Seeks on whichever player is playing. */
    fun seekTo(positionMs: Long) = cast?.seekTo(positionMs) ?: player.seekTo(positionMs)

    fun stop() {
        source = null
        cast?.reset() ?: player.reset()
    }

    fun release() {
        connection?.dispose()
        player.release()
        remote?.release()
    }

    private fun switchTo(remoteConnected: Boolean) {
        if (remoteConnected == casting) return
        val source = source
        val position = currentPosition
        stop()
        casting = remoteConnected
        source?.let { (url, title, subtitle, imageUrl) -> load(url, title, subtitle, imageUrl, position) }
    }
}
