/*
 * Checks how the playing radio's song reaches both the mini player's subtitle and the media
 * session's metadata. Each test syncs the catalogue from the content server rule, registers the
 * radios' streams, binds MediaService2 and plays a radio. It then loops the main looper until the
 * subtitle shows the expected text. The io and computation Rx schedulers are replaced by one
 * TestScheduler before anything else runs, so metadata polls fire only when the test triggers or
 * advances that clock. tearDown restores the default schedulers. The last test subscribes to the
 * metadata observable directly, with the API base URL moved under "missing/", and expects a single
 * error result.
 */
package com.garlano.ituner.media.service2.dependencies.metadata

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.preference.PreferenceManager
import com.garlano.ituner.media.player.LocalRemotePlayer
import com.garlano.ituner.media.service2.MediaHost
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytunercustomplayer.LocalMediaPlayer
import com.tordato.contentserver.ContentServerRule
import com.tordato.countryradios.awaitMain
import com.tordato.countryradios.databinding.CrFragmentMiniplayerAlternativeBinding
import com.tordato.countryradios.screens.main.MainActivity
import emisoras.dominicanas.online.radio.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MediaHost.LocalSession::class, MediaHost.LocalController::class, MediaHost.LocalTransportControls::class])
class NowPlayingTest {
    @get:Rule
    val content = ContentServerRule()

    /** The io and computation schedulers, and so the 15 s poll, run on this clock. */
    private val clock = TestScheduler()
    /**
     * Assigned in setUp; the lazy controller below reads its session token, so the controller must
     * not be touched before setUp has run.
     */
    private lateinit var service: MediaService2
    /**
     * Created on first use, after bindService; the !! fails if the service has no session token
     * yet.
     */
    private val controller by lazy { MediaControllerCompat(content.app, service.sessionToken!!) }

    @Before
    fun setUp() {
        // Installed before sync and binding, so every later call to Schedulers.io() or
        // computation() gets the test clock; work scheduled there runs only when the test triggers
        // or advances it.
        RxJavaPlugins.setIoSchedulerHandler { clock }
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        content.sync()
        // Registers the first stream URL of every synced radio with MediaHost before the service
        // is bound; first() throws for a radio with no stream URL.
        content.app.daoSession.radioDao.loadAll().forEach { MediaHost.stream(it.streamUrls.first()) }
        service = MediaHost.bindService()
    }

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /** Plays the radio from the mini player, which offers the last played radio. */
    private fun play(radioId: Long): CrFragmentMiniplayerAlternativeBinding {
        UserContentRepository().addRecent(Radio.get(content.app.daoSession, radioId))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The mini player fragment is looked up by id; the !! fails if the activity's layout has
        // none.
        val bar = CrFragmentMiniplayerAlternativeBinding.bind(activity.supportFragmentManager.findFragmentById(R.id.mini_player)!!.requireView())
        // The play button is clicked only once the bar is shown.
        awaitMain { bar.root.isShown }
        bar.ibIconPlay.performClick()
        // Returns only once the session reports STATE_PLAYING, so the song checks that follow
        // start from running playback.
        awaitMain { controller.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        return bar
    }

    /**
     * Each round of the loop runs the clock's actions that are due now without moving its time, so
     * a poll scheduled later needs advanceTimeBy first.
     */
    private fun awaitSong(bar: CrFragmentMiniplayerAlternativeBinding, shown: String) =
        awaitMain { clock.triggerActions(); bar.tvSubtitle.text.toString() == shown }

    /**
     * Reads artist, song and album art URI from the session's current metadata, in that order; a
     * key that is not set gives null, as in the second test's list of three nulls.
     */
    private fun song() = with(controller.metadata) {
        listOf(MediaMetadataCompat.METADATA_KEY_ARTIST, "com.garlano.ituner.SONG", MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI).map { getString(it) }
    }

    @Test
    fun theServersSongIsShownAndRefreshedEvery15Seconds() {
        val bar = play(1)
        awaitSong(bar, "Los Cuatro Vientos - Brisa de Enero")
        // The art URI contains the server's port, because the rule starts the server on a free
        // port.
        assertEquals(listOf("Los Cuatro Vientos", "Brisa de Enero", "http://127.0.0.1:${content.server.port}/images/songs/701.png"), song())

        // Changes radio 1's now-playing entry on the server; the !! fails if the server has no
        // entry for it.
        content.server.nowPlaying[1]!!.addProperty("track_name", "Noche de Luna")
        // Moving the clock 15 s makes the next poll run, and that poll fetches the changed track
        // name.
        clock.advanceTimeBy(15, TimeUnit.SECONDS)
        awaitSong(bar, "Los Cuatro Vientos - Noche de Luna")
    }

    @Test
    fun withoutServerMetadataTheStreamsTitleIsLookedUpInTheCatalogue() {
        // the stand-in's streams of radios 6 and 3 carry their stream_title in band
        val bar = play(6)
        awaitSong(bar, "Marina Solano - Camino al Puerto")
        assertEquals(listOf("Marina Solano", "Camino al Puerto", "http://127.0.0.1:${content.server.port}/images/songs/702.png"), song())

        // Switches to radio 3 through the session's transport controls, without going back through
        // the mini player.
        controller.transportControls.playFromMediaId("radio:3", null)
        awaitSong(bar, "Boletín de las Ocho")
        // For radio 3 the subtitle is the bare title, and artist, song and art are all null,
        // unlike radio 6.
        assertEquals(listOf(null, null, null), song())
    }

    @Test
    fun aFailingMetadataRequestGivesOneErrorResultThenStops() {
        // commit() writes synchronously, so the observable built next already reads the changed
        // base URL.
        PreferenceManager.getDefaultSharedPreferences(content.app).edit()
            .putString(content.app.getString(R.string.pref_key_api_base_url), content.server.baseUrl + "missing/").commit()
        // test() subscribes at once; the arguments are passed exactly as the observable takes
        // them.
        val results = RxMasterMetadataObservable.observeMetadata(LocalRemotePlayer(LocalMediaPlayer(content.app)), 1, "stream", "en", "DO").test()
        // Sixty seconds span four 15 s poll periods, yet the assertion below still expects exactly
        // one value followed by completion.
        clock.advanceTimeBy(60, TimeUnit.SECONDS)
        results.assertValueCount(1).assertComplete()
        // The single result marks its source as MASTER_ERROR.
        assertEquals("MASTER_ERROR", results.values().single().src)
    }
}
