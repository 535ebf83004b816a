/*
 * Robolectric test of playing a radio through a Cast session and falling back to local playback
 * when that session ends. MediaHost's shadows link the media controller to the service's session.
 * Before each test, every synced radio's first stream is registered as playable and the service is
 * bound. A ShadowMediaPlayer create listener catches any local player, so the test can tell
 * whether playback happens here or on the device.
 */
package com.garlano.ituner.cast

import android.media.MediaPlayer
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.garlano.ituner.media.service2.MediaHost
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.tordato.contentserver.ContentServerRule
import com.tordato.countryradios.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MediaHost.LocalSession::class, MediaHost.LocalController::class, MediaHost.LocalTransportControls::class])
class CastTest {
    @get:Rule
    val content = ContentServerRule()

    private val app get() = content.app
    private lateinit var service: MediaService2
    /**
     * Lazy because the session token exists only after setUp has bound the service.
     */
    private val controller by lazy { MediaControllerCompat(app, service.sessionToken!!) }
    /**
     * Null until the session has published a state.
     */
    private val state get() = controller.playbackState?.state

    @Before
    fun setUp() {
        content.sync()
        app.daoSession.radioDao.loadAll().forEach { MediaHost.stream(it.streamUrls.first()) }
        service = MediaHost.bindService()
    }

    @Test
    fun aRadioPlaysOnTheCastDeviceWhileTheSessionLastsThenHere() {
        var local: MediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { player, _ -> local = player }
        val sessions = CastContext.getSharedInstance(app).sessionManager
        // Connecting a session to a device named "Living room" gives the remote client that the
        // test inspects.
        val device = sessions.connect("Living room").remoteMediaClient

        controller.transportControls.playFromMediaId("radio:2", null)
        awaitMain { state == PlaybackStateCompat.STATE_PLAYING }
        val radio = Radio.get(app.daoSession, 2)!!
        val media = device.mediaInfo!!
        val metadata = media.metadata!!
        // The device must receive the radio's first stream URL as content id, its name as title,
        // its region as subtitle and its image.
        assertEquals(
            listOf(radio.streamUrls.first(), "Bachata Viva 98", "Distrito Nacional", radio.imageURL),
            listOf(media.contentId, metadata.getString(MediaMetadata.KEY_TITLE), metadata.getString(MediaMetadata.KEY_SUBTITLE), metadata.images.single().url.toString())
        )
        // No local player was created while casting.
        assertNull(local)

        controller.transportControls.pause()
        awaitMain { state == PlaybackStateCompat.STATE_PAUSED && !device.isPlaying }
        controller.transportControls.seekTo(5000)
        // Seeking must move both the reported position and the device's stream position to 5000
        // ms.
        awaitMain { controller.playbackState?.position == 5000L && device.approximateStreamPosition == 5000L }
        controller.transportControls.play()
        awaitMain { state == PlaybackStateCompat.STATE_PLAYING && device.isPlaying }

        // Ending the session hands playback back here: a local player starts and the device's
        // media is cleared.
        sessions.endCurrentSession(true)
        awaitMain { local?.isPlaying == true }
        assertNull(device.mediaInfo)
        controller.transportControls.pause()
        awaitMain { state == PlaybackStateCompat.STATE_PAUSED && local?.isPlaying == false }
    }
}
