/*
 * Robolectric tests that drive playback through three routes: the main screen's mini player, a
 * MediaControllerCompat on the media service's session, and the full player screen. They check the
 * session's state and metadata, the stored playback events and the intents each screen starts.
 * setUp syncs the content server, hands MediaHost every radio's first stream URL and binds the
 * service. The controller is built lazily from that service's token, so nothing may touch it
 * before setUp has run. state and playing read the controller on every access, so awaitMain
 * conditions built on them always see current values.
 */
package com.tordato.countryradios.common

import com.garlano.coreprovider.billing.PaidStore
import android.media.audiofx.AudioEffect
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.view.GravityCompat
import com.garlano.ituner.media.service2.MediaHost
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.utils.NotificationChannelsHelper
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.squareup.picasso.Picasso
import com.tordato.contentserver.ContentServerRule
import com.tordato.countryradios.awaitMain
import com.tordato.countryradios.databinding.CrFragmentMiniplayerAlternativeBinding
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.player.SlidingPlayerActivity
import com.tordato.countryradios.screens.preferences.SettingsDialogActivity
import emisoras.dominicanas.online.radio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/**
 * Installs MediaHost's LocalSession, LocalController and LocalTransportControls as Robolectric
 * shadows for every test in this class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MediaHost.LocalSession::class, MediaHost.LocalController::class, MediaHost.LocalTransportControls::class])
class PlaybackTest {
    @get:Rule
    val content = ContentServerRule()

    private val app get() = content.app
    private val session get() = app.daoSession
    private lateinit var service: MediaService2
    /**
     * Lazy, so the token is read only after setUp has assigned service; the !! fails the test if
     * the service has no session token at that point.
     */
    private val controller by lazy { MediaControllerCompat(app, service.sessionToken!!) }
    private val state get() = controller.playbackState?.state
    /**
     * Turns the current metadata into an id through MediaMetadataUtils and toMediaSessionId, for
     * comparison with strings such as "radio:2"; it is null whenever either step yields null.
     */
    private val playing get() = MediaMetadataUtils.fromMetadataToId(controller.metadata)?.toMediaSessionId()

    /**
     * The !! makes an unknown id fail at lookup rather than later, inside the screen code.
     */
    private fun radio(id: Long) = Radio.get(session, id)!!

    @Before
    fun setUp() {
        content.sync()
        // Only the first stream URL of each synced radio is registered; a test that needs a
        // failing stream registers that URL again with fails = true.
        session.radioDao.loadAll().forEach { MediaHost.stream(it.streamUrls.first()) }
        service = MediaHost.bindService()
    }

    /**
     * Returns the activity and a binding over the mini_player fragment's view; requireView and !!
     * throw if that fragment or its view is missing. The wait on isShown keeps clicks from landing
     * on a bar that is not yet shown.
     */
    private fun mainScreen(): Pair<MainActivity, CrFragmentMiniplayerAlternativeBinding> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bar = CrFragmentMiniplayerAlternativeBinding.bind(activity.supportFragmentManager.findFragmentById(R.id.mini_player)!!.requireView())
        awaitMain { bar.root.isShown }
        return activity to bar
    }

    @Test
    fun miniPlayerPlaysTheLastRadioThenPausesFavouritesAndOpensTheDrawer() {
        // Seeding radio 2 as a recent gives the mini player something to play on its first tap,
        // before anything has been played in this test.
        UserContentRepository().addRecent(radio(2))
        val (activity, bar) = mainScreen()
        // The play button toggles: this tap starts radio 2, and the next tap on the same button
        // pauses it.
        bar.ibIconPlay.performClick()
        awaitMain { state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals("radio:2", playing)
        assertEquals(listOf("Bachata Viva 98", "Distrito Nacional"), listOf(bar.tvTitle.text.toString(), bar.tvSubtitle.text.toString()))
        // The last stored playback event records where playback was started from, here the mini
        // player.
        assertEquals("MINI_PLAYER", session.gdaoAppPlaybackEventDao.loadAll().last().source)
        // Playing puts the service in the foreground with a notification on the player channel.
        assertEquals(NotificationChannelsHelper.CHANNEL_PLAYER, shadowOf(service).lastForegroundNotification.channelId)

        bar.ibIconPlay.performClick()
        awaitMain { state == PlaybackStateCompat.STATE_PAUSED }

        bar.ibIconFav.performClick()
        // The favourite shows first in the session metadata, as a heart user rating, and only then
        // is the repository asked.
        awaitMain { controller.metadata.getRating(MediaMetadataCompat.METADATA_KEY_USER_RATING).hasHeart() }
        assertTrue(UserContentRepository().isFavorite(radio(2)))

        bar.ibIconMore.performClick()
        val drawer = activity.binding.drawerLayout
        // the drawer slides in as it is drawn, which the test does in its place
        awaitMain { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) }
    }

    @Test
    @Config(shadows = [PaidStore::class])
    fun aPaidUsersProButtonOpensTheEqualizer() {
        // billingModule is read only for what accessing it sets up; idling the main looper runs
        // any work it posted before the mini player is built.
        app.billingModule
        shadowOf(Looper.getMainLooper()).idle()
        mainScreen().second.ibIconPro.performClick()
        // The pro button's intent is read from the app's started activities and must open the
        // system audio effect control panel.
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun aStationThatFailsIsReplacedByAnAvailableRelatedRadio() {
        // Registers radio 8's stream again, this time as failing, after setUp registered it as
        // working.
        MediaHost.stream(radio(8).streamUrls.first(), fails = true)
        controller.transportControls.playFromMediaId("radio:8", null)
        awaitMain { state == PlaybackStateCompat.STATE_PLAYING }
        // Radio 9 must be the radio that replaces the failing radio 8.
        assertEquals("radio:9", playing)
        val failed = session.gdaoAppPlaybackEventDao.loadAll().first { it.radio == 8L }
        // The failed attempt's event must be stored as unsuccessful and closed with an end date;
        // pairing the two fields gives a single check, expected as (false, true).
        assertEquals(false to true, failed.success to (failed.end_date != null))
    }

    @Test
    fun aRadioPickedWhileAnEpisodeStillLoadsIsWhatPlays() {
        // The episode request goes out first and the radio request right after it, so both are in
        // flight at once.
        controller.transportControls.playFromMediaId("episode:501:5012", null)
        controller.transportControls.playFromMediaId("radio:2", null)
        awaitMain { state == PlaybackStateCompat.STATE_PLAYING }
        // the episode's answers from the content server come meanwhile
        PodcastsRepository.getEpisodes(501)
        // After the radio plays, the main looper keeps running for 500 ms of wall-clock time, so a
        // late episode answer has the chance to take effect before the check.
        val end = System.currentTimeMillis() + 500
        awaitMain { System.currentTimeMillis() > end }
        // Both the id and the state must still be radio 2's.
        assertEquals("radio:2" to PlaybackStateCompat.STATE_PLAYING, playing to state)
    }

    @Test
    fun playFromSearchPlaysTheMatchOrATopStation() {
        controller.transportControls.playFromSearch("jazz", null)
        // Both conditions are awaited together because the state and the metadata can change at
        // different moments.
        awaitMain { state == PlaybackStateCompat.STATE_PLAYING && playing == "radio:5" }

        // A blank query has no match, so any one of the first 100 top stations passes.
        controller.transportControls.playFromSearch(" ", null)
        val tops = service.presenter.appContentRepository.getTopStations(100).map { it.mediaID }
        awaitMain { state == PlaybackStateCompat.STATE_PLAYING && playing in tops }
    }

    @Test
    fun tappingTheBarOpensTheFullPlayer() {
        // A 7 by 5 pixel PNG written to a temp file becomes the station image; the player's image
        // view is later checked for a bitmap 7 pixels wide.
        val image = File.createTempFile("station", ".png").apply {
            ImageIO.write(java.awt.image.BufferedImage(7, 5, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", this)
        }
        // Radio 4 is stored again with the temp file's URI as its third constructor argument and
        // the other fields copied from the loaded row.
        session.radioDao.update(radio(4).let {
            Radio(it.id, it.title, image.toURI().toString(), it.country, it.region, it.city, it.genres, it.streams, false, it.rank)
        })
        // Picasso's singleton outlives a test's app, and its loader thread ends with that test
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, Picasso.Builder(app).build())
        // Playback starts before the main screen opens, so the bar must show radio 4's title once
        // it binds.
        controller.transportControls.playFromMediaId("radio:4", null)
        val (main, bar) = mainScreen()
        awaitMain { bar.tvTitle.text.toString() == "Santiago Merengue" }
        // Tapping the bar only records the started intent; Robolectric does not launch it, so the
        // test builds SlidingPlayerActivity from that intent itself.
        bar.root.performClick()
        val intent = shadowOf(main).nextStartedActivity
        val player = Robolectric.buildActivity(SlidingPlayerActivity::class.java, intent).setup().get()
        val views = player.binding
        // Picasso delivers its results in batches, after a delay on the test's clock
        awaitMain { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); (views.ivSpStation.drawable as? BitmapDrawable)?.bitmap?.width == 7 }
        assertEquals("Santiago Merengue", views.tvSpTitle.text.toString())

        // The star drawable changes as soon as it is tapped, while the repository update is
        // awaited after it; a second tap turns the star back.
        views.ibSpStationFavs.performClick()
        assertEquals(com.garlano.itunerlib.R.drawable.mytuner_vec_star_filled, shadowOf(views.ibSpStationFavs.drawable).createdFromResId)
        awaitMain { UserContentRepository().isFavorite(radio(4)) }
        views.ibSpStationFavs.performClick()
        assertEquals(com.garlano.itunerlib.R.drawable.mytuner_vec_star, shadowOf(views.ibSpStationFavs.drawable).createdFromResId)

        views.ibSpShare.performClick()
        // Share starts a chooser whose EXTRA_INTENT carries the share text, here the station
        // title.
        val share = shadowOf(player).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Santiago Merengue", share.getStringExtra(Intent.EXTRA_TEXT))

        views.ibSpSettings.performClick()
        assertEquals(SettingsDialogActivity::class.java.name, shadowOf(player).nextStartedActivity.component!!.className)

        // Close finishes only the player; the main activity keeps running.
        views.ibSpClose.performClick()
        assertTrue(player.isFinishing)
        assertFalse(main.isFinishing)
    }
}
