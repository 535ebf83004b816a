/*
 * Checks the sleep timer preference on the settings screen. Starting the timer stores a start
 * timestamp and schedules an ACTION_STOP_TIMER alarm one minute later. Firing that alarm clears
 * the timestamp and leads to a media-button STOP that halts playback. Stopping the timer early
 * cancels the alarm, and radio 1 keeps playing. Before each test the catalogue is synced,
 * MediaService2 is bound, the timer duration is set to 1 and radio 1 is started through the
 * session controller.
 */
package com.garlano.ituner.utils

import android.app.AlarmManager
import android.content.Intent
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import com.garlano.ituner.media.service2.MediaHost
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.contentserver.ContentServerRule
import com.tordato.countryradios.awaitMain
import com.tordato.countryradios.preference.sleeptimer.SleepTimerPreference
import com.tordato.countryradios.screens.preferences.PreferencesFragment
import com.tordato.countryradios.screens.preferences.SettingsActivity
import com.tordato.countryradios.screens.preferences.SetupNewSleepTimerPreferenceListener
import emisoras.dominicanas.online.radio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.DateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp", shadows = [MediaHost.LocalSession::class, MediaHost.LocalController::class, MediaHost.LocalTransportControls::class])
class SleepTimerTest {
    @get:Rule
    val content = ContentServerRule()

    private val app get() = content.app
    private lateinit var service: MediaService2
    private val controller by lazy { MediaControllerCompat(app, service.sessionToken!!) }
    private val state get() = controller.playbackState?.state
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    /**
     * Null when no alarm carries ACTION_STOP_TIMER, and also when more than one does.
     */
    private val stopAlarm get() = alarms.scheduledAlarms.singleOrNull {
        shadowOf(it.operation).savedIntent.action == SetupNewSleepTimerPreferenceListener.ACTION_STOP_TIMER
    }
    /**
     * -1 when no start was ever stored; stopping or expiring the timer stores 0.
     */
    private val started get() = PreferencesHelpers.getLongSetting(app, R.string.pref_key_sleep_timer_started_timestamp, -1)

    @Before
    fun playARadio() {
        content.sync()
        app.daoSession.radioDao.loadAll().forEach { MediaHost.stream(it.streamUrls.first()) }
        service = MediaHost.bindService()
        // A duration of 1 becomes a stop 60 000 ms after the start, as the first test checks, so
        // the unit is minutes.
        PreferencesHelpers.setIntSetting(app, R.string.pref_key_sleep_timer_duration, 1)
        controller.transportControls.playFromMediaId("radio:1", null)
        awaitMain { state == PlaybackStateCompat.STATE_PLAYING }
    }

    private fun startTimer(): SleepTimerPreference {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Idling lets the preferences fragment attach before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val timer = (activity.supportFragmentManager.fragments.single() as PreferencesFragment)
            .findPreference<SleepTimerPreference>(app.getString(R.string.pref_key_sleep_timer_custom_widget))!!
        // With no timer running, the play/pause button starts one.
        timer.binding!!.playPauseButton.performClick()
        return timer
    }

    @Test
    fun aOneMinuteTimerStopsPlaybackAtItsEnd() {
        val timer = startTimer()
        // For example, a start at t gives a stop at t + 60 000 ms, one minute later.
        val stop = started + 60_000
        // The label uses the default locale's short time format for the stop time.
        assertEquals("Stopping at " + DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(stop)),
            timer.binding!!.stoppingAt.text.toString())
        val alarm = stopAlarm!!
        assertEquals(stop, alarm.triggerAtTime)

        alarms.fireAlarm(alarm)
        // Idling runs the receiver of the fired alarm.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0L, started)
        assertEquals(View.INVISIBLE, timer.binding!!.stoppingAt.visibility)
        // the media-button receiver started the media service with the STOP key: the system delivers it
        val key = generateSequence { shadowOf(app).nextStartedService }.first { it.action == Intent.ACTION_MEDIA_BUTTON }
        // Robolectric does not deliver start intents itself, so the key is handed to the bound
        // service directly, with flags 0 and start id 1.
        service.onStartCommand(key, 0, 1)
        awaitMain { state == PlaybackStateCompat.STATE_STOPPED }
    }

    @Test
    fun stoppingTheTimerCancelsItAndPlaybackGoesOn() {
        val timer = startTimer()
        assertTrue(started > 0)
        // A second click while the timer runs stops it.
        timer.binding!!.playPauseButton.performClick()
        assertEquals(0L, started)
        assertNull(stopAlarm)
        shadowOf(Looper.getMainLooper()).idle()
        // After idling, playback is still running, because the timer was cancelled before its end.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state)
    }
}
