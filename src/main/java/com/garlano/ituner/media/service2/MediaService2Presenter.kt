/*
 * Carries out the media session's commands on the player and reports the results back to the
 * session. A play request resolves a radio or podcast episode into a PlayableItem, shows it in
 * CONNECTING state and loads its stream. Player events then move the published state through
 * PLAYING, PAUSED, BUFFERING, ERROR or STOPPED, and each state is pushed to the session and to
 * onStateChanged. The fields item, radio and selectable hold what plays now, and event holds the
 * open playback event, which endEvent closes once. Loads run as coroutines in a main-thread scope,
 * and a radio's song updates arrive through an Rx subscription held in songs.
 */
package com.garlano.ituner.media.service2

import android.app.Application
import android.os.Bundle
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.player.LocalRemotePlayer
import com.garlano.ituner.media.service2.dependencies.metadata.MetadataResponse
import com.garlano.ituner.media.service2.dependencies.metadata.RxMasterMetadataObservable
import com.garlano.ituner.media.service2.dependencies.reachability.ReachabilityVerifier
import com.garlano.ituner.media.service2.dependencies.reachability.ReachabilityVerifierImpl
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.media.service2.session.mapping.PlayableItem
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.PlayableContentRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppPlaybackEvent
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytunercustomplayer.AbstractMediaPlayer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.IOException
import java.util.Locale

/**
 * The media session's commands, carried out on the player: what plays, its state and metadata,
 * the favourite rating, and a playback event for each radio play.
 */
class MediaService2Presenter(
    private val app: Application,
    private val session: MediaSessionCompat,
    val player: LocalRemotePlayer,
    private val onStateChanged: (PlaybackStateCompat) -> Unit,
) : MediaSessionCompat.Callback(), AbstractMediaPlayer.OnStateListener {

    val appContentRepository = CountryContentRepository(GetLastLocationAny)
    /**
     * A var, so another verifier can be set; onError asks it before replacing a failed radio.
     */
    var reachabilityVerifier: ReachabilityVerifier = ReachabilityVerifierImpl(app)

    private val playableContentRepository = PlayableContentRepository(app)
    private val userContentRepository = UserContentRepository()
    /**
     * Coroutines launched here run on the main thread, and release cancels all of them.
     */
    private val scope = MainScope()
    /**
     * What the session shows; showSong swaps in copies that carry the song on air.
     */
    private var item: PlayableItem? = null
    /**
     * What a heart rating toggles: the radio, or the episode's podcast, which is null when that
     * podcast could not be loaded.
     */
    private var selectable: UserSelectable? = null
    /**
     * Set only for radios, so it decides whether songs are observed and whether an error may
     * switch to another radio.
     */
    private var radio: Radio? = null
    /**
     * The open playback event of the current radio play, or null once endEvent has closed it.
     */
    private var event: GDAOAppPlaybackEvent? = null
    /**
     * The last published state, which onPlay, onBufferingChanged and onSeekComplete read.
     */
    private var state = PlaybackStateCompat.STATE_NONE
    private var songs: Disposable? = null
    /**
     * Only the two explicit play requests cancel a pending load through this; onPlay launches its
     * load without storing it.
     */
    private var playJob: Job? = null

    /** Set once a failed radio was replaced, until something plays: a replacement that fails too stops there. */
    private var replacedFailedRadio = false

    init {
        // From here on, the player's events (prepared, error, buffering, completion) drive every
        // state change.
        player.setOnStateListener(this)
    }

    override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
        // A new explicit choice may again be replaced once if it fails.
        replacedFailedRadio = false
        // An earlier request still loading its episode is cancelled, so it cannot show or load
        // over this one.
        playJob?.cancel()
        playJob = scope.launch { prepareAndPlay(MediaServiceMediaId.fromMediaId(mediaId), extras, null) }
    }

    override fun onPlayFromSearch(query: String?, extras: Bundle?) {
        replacedFailedRadio = false
        playJob?.cancel()
        playJob = scope.launch { prepareAndPlayFromSearch(query.orEmpty()) }
    }

    /** Resumes when paused, else plays the last item again. */
    override fun onPlay() {
        // Only PAUSED resumes in place. From STOPPED or ERROR the item is loaded again, and with
        // no item yet nothing happens.
        if (state == PlaybackStateCompat.STATE_PAUSED) {
            player.play()
        } else {
            val mediaId = item?.mediaId ?: return
            // No extras here, so the new playback event has no statistics source, and an episode
            // restarts at 0.
            scope.launch { prepareAndPlay(mediaId, null, null) }
        }
    }

    override fun onPause() = player.pause()

    override fun onSeekTo(pos: Long) {
        player.seekTo(pos)
    }

    override fun onStop() {
        player.stop()
        songs?.dispose()
        endEvent(null)
        publishState(PlaybackStateCompat.STATE_STOPPED)
    }

    /** A heart rating makes the playing radio, or the playing episode's podcast, a favourite or not. */
    override fun onSetRating(rating: RatingCompat?) {
        val selectable = selectable ?: return
        // Toggles only when the wanted heart differs from the stored state. For example, a heart
        // on a non-favourite toggles it, a repeated heart does nothing, and a null rating on a
        // favourite removes it.
        if ((rating?.hasHeart() == true) != userContentRepository.isFavorite(selectable)) {
            if (userContentRepository.toggleFavorite(selectable)) MyApplication.instance.facebookGoalEvents.addedRadioToFavorites()
        }
        // Republished even when nothing toggled, so the heart matches the stored state.
        publishMetadata()
    }

    /**
     * Loads the item and plays it; [extras] may name where the play was asked for
     * ([MediaService2.EXTRA_STATISTICS]), which its playback event keeps. An unknown item plays nothing.
     */
    suspend fun prepareAndPlay(mediaId: MediaServiceMediaId?, extras: Bundle?, startPositionMs: Long?) {
        val url: String?
        when (mediaId) {
            is MediaServiceMediaId.RadioId -> {
                // An id not in the database returns before show, so the previous item keeps
                // playing untouched.
                val radio = Radio.get(MyApplication.instance.daoSession, mediaId.radioId) ?: return
                // The first stream URL is used; a radio with none passes null to the player.
                url = radio.streamUrls.firstOrNull()
                show(MediaMetadataUtils.toPlayableItem(radio), radio, radio)
                // The event opens before the load, so a failure to play still ends it through
                // endEvent.
                event = playableContentRepository.playbackStarted(radio, url, extras?.getString(MediaService2.EXTRA_STATISTICS))
            }
            is MediaServiceMediaId.PodcastEpisodeId -> {
                val (podcast, episode) = try {
                    withContext(Dispatchers.IO) {
                        // The stored podcast is preferred; otherwise its info is fetched. The
                        // episode is then picked by id from the podcast's episode list.
                        val podcast = PodcastsRepository.getLocalPodcast(mediaId.podcastId) ?: PodcastsRepository.getPodcastInfo(mediaId.podcastId)
                        podcast to PodcastsRepository.getEpisodes(mediaId.podcastId)?.firstOrNull { it.id == mediaId.episodeId }
                    }
                } catch (e: IOException) {
                    Timber.w(e, "Episode %s not loaded", mediaId)
                    // Only an IOException is caught; the null episode then returns below, leaving
                    // the previous item as it was.
                    null to null
                }
                episode ?: return
                url = episode.streamUrl
                // The radio is null for an episode, so no songs are observed and an error does not
                // replace it; the podcast (possibly null) is what a rating toggles.
                show(PlayableItem(mediaId, episode.title, podcast?.title, podcast?.imageURL), null, podcast)
                podcast?.let { userContentRepository.addRecent(it) }
            }
            null -> return
        }
        val item = item ?: return
        // A null start position starts from 0.
        player.load(url, item.title, item.subtitle, item.artworkUrl, startPositionMs ?: 0L)
        // Reads the field that show just set, so only radios get song updates.
        radio?.let { observeSongs(it, url) }
    }

    /** The radio's song on air, from the content server or else the stream's titles, goes into the metadata. */
    private fun observeSongs(radio: Radio, url: String?) {
        // Null when the radio's country is not in the database.
        val country = MyApplication.instance.daoSession.countryDao.load(radio.country)?.code
        // Results are moved to the main thread before showSong touches item and the session. An
        // error is logged and ends the subscription.
        songs = RxMasterMetadataObservable.observeMetadata(player, radio.id, url, Locale.getDefault().language, country)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::showSong) { Timber.w(it, "Metadata of %d failed", radio.id) }
    }

    private fun showSong(song: MetadataResponse) {
        // Only the song part changes; the id, title, subtitle and artwork stay. With no item,
        // nothing is published.
        item = item?.copy(metadata = PlayableItem.Metadata(song.icyMetadata, song.track, song.artist, song.artworkUrl))
        publishMetadata()
    }

    private fun show(item: PlayableItem, radio: Radio?, selectable: UserSelectable?) {
        // The old song subscription and event are closed before the new item is set, so a late
        // song of the previous radio cannot land on this one.
        songs?.dispose()
        endEvent(null)
        player.stop()
        this.item = item
        this.radio = radio
        this.selectable = selectable
        publishMetadata()
        publishState(PlaybackStateCompat.STATE_CONNECTING)
    }

    override fun onPrepared() {
        // Resetting after a successful prepare lets a later failure try one replacement again.
        replacedFailedRadio = false
        event?.let { playableContentRepository.playbackUpdated(it, success = true, ended = false) }
        MyApplication.instance.appUsageTrackerModule.incrementRaterSuccessfulPlayCount()
        radio?.let { MyApplication.instance.appUsageTrackerModule.setLastHeardStation(it) }
    }

    override fun onPlayPauseChanged() =
        publishState(if (player.isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED)

    override fun onBufferingChanged(isBuffering: Boolean) {
        // Buffering is shown only over PLAYING, so buffering during CONNECTING stays CONNECTING.
        // When buffering ends, PLAYING or PAUSED is read from the player again.
        if (isBuffering && state == PlaybackStateCompat.STATE_PLAYING) {
            publishState(PlaybackStateCompat.STATE_BUFFERING)
        } else if (!isBuffering && state == PlaybackStateCompat.STATE_BUFFERING) {
            onPlayPauseChanged()
        }
    }

    /** A radio that fails is replaced by a related one if the internet is reachable (else the radio is not to blame). */
    override fun onError(source: String, what: Int, extra: Int) {
        Timber.w("Playback error %s %d %d", source, what, extra)
        // Ending with an error marks the event unsuccessful.
        endEvent(IOException("$source player error $what/$extra"))
        publishState(PlaybackStateCompat.STATE_ERROR)
        MyApplication.instance.appUsageTrackerModule.raterReceivedStreamError()
        // Episodes stop here in ERROR; only radios may be replaced.
        val failed = radio ?: return
        if (replacedFailedRadio) return
        // Set before asking, so an error from the replacement itself, before anything prepares,
        // stops at the check above.
        replacedFailedRadio = true
        // The answer comes on a background thread, so the replacement is launched in the main
        // scope. If the internet is unreachable, the state stays ERROR.
        reachabilityVerifier.verify { reachable ->
            if (reachable) scope.launch { playSuggestedRadio(failed) }
        }
    }

    override fun onCompletion() {
        endEvent(null)
        publishState(PlaybackStateCompat.STATE_STOPPED)
    }

    /**
     * Republishes the same state so the session gets the position after the seek.
     */
    override fun onSeekComplete() = publishState(state)

    fun release() {
        // The scope is cancelled first, so no pending load reaches the player after it is
        // released.
        scope.cancel()
        songs?.dispose()
        endEvent(null)
        player.release()
    }

    private fun endEvent(error: Throwable?) {
        val event = event ?: return
        // Cleared before the update, so a second call finds nothing to close.
        this.event = null
        // An event without error still ends unsuccessful when its play_date is null.
        playableContentRepository.playbackUpdated(event, success = error == null && event.play_date != null, ended = true, error = error)
    }

    private fun publishMetadata() {
        val item = item ?: return
        // The heart comes from the stored favourite state of selectable, which may be null.
        session.setMetadata(MediaMetadataUtils.toMetadata(item, userContentRepository.isFavorite(selectable)))
    }

    private fun publishState(state: Int) {
        // Stored before publishing, so the listeners and later reads see the new state.
        this.state = state
        val playbackState = PlaybackStateCompat.Builder()
            .setActions(ACTIONS)
            .setState(state, player.currentPosition, 1f)
            .apply { if (state == PlaybackStateCompat.STATE_ERROR) setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, null) }
            .build()
        session.setPlaybackState(playbackState)
        onStateChanged(playbackState)
    }

    private companion object {
        /**
         * Every published state offers the same actions.
         */
        const val ACTIONS = PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
            PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_STOP or
            PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or
            PlaybackStateCompat.ACTION_SET_RATING or PlaybackStateCompat.ACTION_SEEK_TO
    }
}
