package com.garlano.ituner.media.service2

import android.content.Context
import android.os.Bundle
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.player.LocalRemotePlayer
import com.garlano.ituner.media.service2.dependencies.reachability.ReachabilityVerifier
import com.garlano.ituner.media.service2.dependencies.reachability.ReachabilityVerifierImpl
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.media.service2.session.mapping.PlayableItem
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppPlaybackEvent
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntityQueries
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytunercustomplayer.AbstractMediaPlayer
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The media session's commands, carried out on the player: what plays, its state and its
 * metadata, the favourite rating, and a playback event per radio play for the stats.
 */
class MediaService2Presenter(
    private val context: Context,
    private val session: MediaSessionCompat,
    private val player: LocalRemotePlayer,
    private val onStateChanged: (PlaybackStateCompat) -> Unit,
) : MediaSessionCompat.Callback(), AbstractMediaPlayer.OnStateListener {

    val appContentRepository = TODO()
    var reachabilityVerifier: ReachabilityVerifier = ReachabilityVerifierImpl(context)

    private val scope = MainScope()
    private val daoSession get() = MyApplication.instance.daoSession
    private var item: PlayableItem? = null
    private var selectable: UserSelectable? = null
    private var radio: Radio? = null
    private var event: GDAOAppPlaybackEvent? = null
    private var state = PlaybackStateCompat.STATE_NONE

    /** Set once a failed radio was replaced, until something plays: a replacement that fails too stops there. */
    private var replacedFailedRadio = false

    init {
        player.setOnStateListener(this)
    }

    override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
        replacedFailedRadio = false
        scope.launch { prepareAndPlay(MediaServiceMediaId.fromMediaId(mediaId), extras, null) }
    }

    override fun onPlayFromSearch(query: String?, extras: Bundle?) {
        replacedFailedRadio = false
        scope.launch { prepareAndPlayFromSearch(query.orEmpty()) }
    }

    /** Resumes when paused, else plays the last item again. */
    override fun onPlay() {
        if (state == PlaybackStateCompat.STATE_PAUSED) {
            player.play()
        } else {
            val mediaId = item?.mediaId ?: return
            scope.launch { prepareAndPlay(mediaId, null, null) }
        }
    }

    override fun onPause() = player.pause()

    override fun onStop() {
        player.stop()
        endEvent(null)
        publishState(PlaybackStateCompat.STATE_STOPPED)
    }

    /** A heart rating makes the playing item a favourite or not. */
    override fun onSetRating(rating: RatingCompat?) {
        val selectable = selectable ?: return
        UserSelectedEntityQueries.setFavorite(daoSession, selectable, rating?.hasHeart() == true)
        EventsHelper.sendEvent(context, USER_SELECTED_UPDATE)
        publishMetadata()
    }

    /**
     * Loads the item and plays it; [extras] may tag the play's source for the stats
     * ([MediaService2.EXTRA_STATISTICS]). An unknown item plays nothing.
     */
    suspend fun prepareAndPlay(mediaId: MediaServiceMediaId?, extras: Bundle?, startPositionMs: Long?) {
        val radio = (mediaId as? MediaServiceMediaId.RadioId)?.let { Radio.get(daoSession, it.radioId) } ?: return
        val url = radio.streamUrls.firstOrNull()
        endEvent(null)
        player.stop()
        val item = MediaMetadataUtils.toPlayableItem(radio)
        this.radio = radio
        this.item = item
        selectable = radio
        publishMetadata()
        publishState(PlaybackStateCompat.STATE_CONNECTING)
        event = GDAOAppPlaybackEvent(
            null, radio.id, now(), null, null, false, null, url, false, null, null, null,
            extras?.getString(MediaService2.EXTRA_STATISTICS)
        ).also { daoSession.gdaoAppPlaybackEventDao.insert(it) }
        UserSelectedEntityQueries.setPlayed(daoSession, radio, System.currentTimeMillis())
        EventsHelper.sendEvent(context, USER_SELECTED_UPDATE)
        player.load(url, item.title, item.subtitle, item.artworkUrl, startPositionMs ?: 0L)
    }

    override fun onPrepared() {
        replacedFailedRadio = false
        event?.let {
            it.play_date = now()
            it.success = true
            daoSession.gdaoAppPlaybackEventDao.update(it)
        }
    }

    override fun onPlayPauseChanged() =
        publishState(if (player.isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED)

    override fun onBufferingChanged(isBuffering: Boolean) {
        if (isBuffering && state == PlaybackStateCompat.STATE_PLAYING) {
            publishState(PlaybackStateCompat.STATE_BUFFERING)
        } else if (!isBuffering && state == PlaybackStateCompat.STATE_BUFFERING) {
            onPlayPauseChanged()
        }
    }

    /** A radio that fails is replaced by a related one, if the internet is reachable (else the radio is not to blame). */
    override fun onError(source: String, what: Int, extra: Int) {
        Timber.w("Playback error %s %d %d", source, what, extra)
        endEvent("$source:$what:$extra")
        publishState(PlaybackStateCompat.STATE_ERROR)
        val failed = radio ?: return
        if (replacedFailedRadio) return
        replacedFailedRadio = true
        reachabilityVerifier.verify { reachable ->
            if (reachable) scope.launch { playSuggestedRadio(failed) }
        }
    }

    override fun onCompletion() {
        endEvent(null)
        publishState(PlaybackStateCompat.STATE_STOPPED)
    }

    override fun onSeekComplete() = publishState(state)

    fun release() {
        scope.cancel()
        endEvent(null)
        player.release()
    }

    private fun endEvent(error: String?) {
        val event = event ?: return
        this.event = null
        event.end_date = now()
        if (error != null) {
            event.error_domain = error.substringBefore(':')
            event.error_code = error.substringAfter(':')
        }
        daoSession.gdaoAppPlaybackEventDao.update(event)
    }

    private fun publishMetadata() {
        val item = item ?: return
        session.setMetadata(MediaMetadataUtils.toMetadata(item, UserSelectedEntityQueries.isFavorite(daoSession, selectable)))
    }

    private fun publishState(state: Int) {
        this.state = state
        val playbackState = PlaybackStateCompat.Builder()
            .setActions(ACTIONS)
            .setState(state, player.currentPosition, 1f)
            .apply { if (state == PlaybackStateCompat.STATE_ERROR) setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, null) }
            .build()
        session.setPlaybackState(playbackState)
        onStateChanged(playbackState)
    }

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

    private companion object {
        const val USER_SELECTED_UPDATE = "com.garlano.mytuner.events.USER_SELECTED_UPDATE"
        const val ACTIONS = PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
            PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_STOP or
            PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or
            PlaybackStateCompat.ACTION_SET_RATING
    }
}
