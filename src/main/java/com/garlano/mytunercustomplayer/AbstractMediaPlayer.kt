package com.garlano.mytunercustomplayer

/** A player of one stream or file at a time, telling its listener what happens to it. */
abstract class AbstractMediaPlayer {

    interface OnStateListener {
        fun onBufferingChanged(isBuffering: Boolean)
        fun onPlayPauseChanged()
        fun onPrepared()

        /** [source] names the player that failed; [what] and [extra] are its error codes. */
        fun onError(source: String, what: Int, extra: Int)
        fun onCompletion()
        fun onSeekComplete()
    }

    fun interface OnMetadataListener {
        /** The stream's own text about what it plays now. */
        fun onMetadata(metadata: String)
    }

    abstract val isPlaying: Boolean

    /** Milliseconds. */
    abstract val currentPosition: Long

    /** Sets what the next [prepareAsync] loads, and how it is described while it plays. */
    abstract fun setDataSource(dataSource: String?, metadataTitle: String?, metadataSubtitle: String?, metadataImageUrl: String?)

    abstract fun prepareAsync(playWhenReady: Boolean, startPositionMs: Long)
    abstract fun play()
    abstract fun pause()
    abstract fun seekTo(positionMs: Long)

    /** Stops and forgets the loaded source. */
    abstract fun reset()
    abstract fun release()
    abstract fun setOnStateListener(listener: OnStateListener?)
    abstract fun setOnMetadataListener(listener: OnMetadataListener?)
}
