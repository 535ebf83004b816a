/*
 * Plays one URL on a fresh android MediaPlayer per prepareAsync, and for HTTP sources reads the
 * stream's in-band titles on a separate daemon thread. Each prepareAsync starts with reset, which
 * releases the old player and drops the title connection; setDataSource only stores the URL.
 * Player callbacks set prepared, track buffering and forward events to the state listener. play,
 * pause and seekTo act on the player only once prepared, with playWhenReady remembering earlier
 * requests. Titles reach the main thread without repeats, and the last one is replayed to a newly
 * set metadata listener.
 */
package com.garlano.mytunercustomplayer

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import timber.log.Timber
import java.io.DataInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/** [AbstractMediaPlayer] on the device's own MediaPlayer; the stream's in-band (ICY) titles are read beside it. */
class LocalMediaPlayer(private val context: Context) : AbstractMediaPlayer() {

    private var player: MediaPlayer? = null
    private var dataSource: String? = null
    private var prepared = false
    private var playWhenReady = false
    private var stateListener: OnStateListener? = null
    private var metadataListener: OnMetadataListener? = null
    private val main = Handler(Looper.getMainLooper())
    /**
     * Volatile because the title thread compares it with its own connection to learn it was
     * replaced or cleared.
     */
    @Volatile private var icy: HttpURLConnection? = null
    private var title: String? = null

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
            // The start position is applied here because MediaPlayer can only seek once prepared.
            if (startPositionMs > 0) it.seekTo(startPositionMs.toInt())
            stateListener?.onPrepared()
            // Reads the field, not the parameter, so a play() or pause() called while preparing
            // decides whether playback starts.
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
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            true
        }
        mediaPlayer.setOnCompletionListener { stateListener?.onCompletion() }
        mediaPlayer.setOnSeekCompleteListener { stateListener?.onSeekComplete() }
        try {
            mediaPlayer.setDataSource(dataSource)
            setBuffering(true)
            mediaPlayer.prepareAsync()
            // Runs only after prepareAsync succeeded; an exception from setDataSource or
            // prepareAsync resets and reports an IO error instead.
            readTitles(dataSource)
        } catch (e: Exception) {
            Timber.w(e, "Cannot open %s", dataSource)
            fail(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO)
        }
    }

    /**
     * Asks for the stream with its titles (`Icy-MetaData: 1`) and reads the title block after every
     * `icy-metaint` bytes of sound, until [reset]; a new title goes to the metadata listener on the main thread.
     */
    private fun readTitles(url: String?) {
        val connection = (runCatching { URL(url).openConnection() }.getOrNull() as? HttpURLConnection ?: return).apply { setRequestProperty("Icy-MetaData", "1") }
        icy = connection
        thread(isDaemon = true, name = "IcyTitles") {
            try {
                // A missing header gives 0, so the loop never runs and the connection closes at
                // once. With icy-metaint 16000 each pass reads 16000 sound bytes, one length byte
                // n, then n*16 bytes of title text.
                val metaint = connection.getHeaderFieldInt("icy-metaint", 0)
                val input = DataInputStream(connection.inputStream)
                val sound = ByteArray(metaint)
                // Stops when reset or a newer prepareAsync replaces icy, or when the stream ends
                // and readFully throws.
                while (metaint > 0 && icy === connection) {
                    input.readFully(sound)
                    val block = ByteArray(input.readUnsignedByte() * 16).also { input.readFully(it) }
                    // Blocks without a StreamTitle, including empty ones with length byte 0, go
                    // straight to the next block.
                    val title = Regex("StreamTitle='(.*?)';").find(String(block))?.groupValues?.get(1) ?: continue
                    main.post {
                        // Checked again on the main thread, so a title read just before reset is
                        // dropped.
                        if (icy === connection && title != this.title) {
                            this.title = title
                            metadataListener?.onMetadata(title)
                        }
                    }
                }
            } catch (e: IOException) {
                Timber.d(e, "Titles of %s end", url)
            } finally {
                connection.disconnect()
            }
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

    override fun seekTo(positionMs: Long) {
        if (prepared) player?.seekTo(positionMs.toInt())
    }

    override fun reset() {
        player?.release()
        player = null
        icy?.disconnect()
        icy = null
        title = null
        prepared = false
        isBuffering = false
    }

    override fun release() = reset()

    override fun setOnStateListener(listener: OnStateListener?) {
        stateListener = listener
    }

    /** [listener] is told the stream's title already read, if any, then each new one. */
    override fun setOnMetadataListener(listener: OnMetadataListener?) {
        metadataListener = listener
        title?.let { listener?.onMetadata(it) }
    }
}
