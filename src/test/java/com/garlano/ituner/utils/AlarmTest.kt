/*
 * Drives the alarm feature under Robolectric. It covers storing and scheduling an alarm through
 * AlarmScheduler and AlarmManager, and firing it so that AlarmService starts and plays radio 4. It
 * then covers the AlarmActivity screen with its dismiss, snooze and keep-playing buttons. As in
 * the other media tests, setUp syncs from the content server rule, registers the radios' streams
 * with MediaHost and binds MediaService2, and playback is read through a controller on its session
 * token. setUp grants exact alarms with ShadowAlarmManager; two tests revoke that permission to
 * check the settings switch and the permission-change broadcast.
 */
package com.garlano.ituner.utils

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.Settings
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.garlano.ituner.application.activities.AlarmActivity
import com.garlano.ituner.media.service2.AlarmService
import com.garlano.ituner.media.service2.MediaHost
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.squareup.picasso.Picasso
import com.tordato.contentserver.ContentServerRule
import com.tordato.countryradios.awaitMain
import com.tordato.countryradios.preference.alarm.AlarmPreference
import com.tordato.countryradios.screens.permissions.RequestAlarmPermissionsDialog
import com.tordato.countryradios.screens.preferences.PreferencesFragment
import com.tordato.countryradios.screens.preferences.SettingsActivity
import com.tordato.countryradios.screens.splash.SplashActivity
import emisoras.dominicanas.online.radio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowAlarmManager
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.Calendar
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp", shadows = [MediaHost.LocalSession::class, MediaHost.LocalController::class, MediaHost.LocalTransportControls::class])
class AlarmTest {
    @get:Rule
    val content = ContentServerRule()

    private val app get() = content.app
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private lateinit var service: MediaService2
    private val controller by lazy { MediaControllerCompat(app, service.sessionToken!!) }
    /**
     * Null until the session has published a playback state.
     */
    private val state get() = controller.playbackState?.state
    private val alarmManager get() = app.getSystemService(AlarmManager::class.java)

    @Before
    fun setUp() {
        content.sync()
        app.daoSession.radioDao.loadAll().forEach { MediaHost.stream(it.streamUrls.first()) }
        service = MediaHost.bindService()
        // Exact alarms are allowed by default; the tests that need them refused turn this off
        // themselves.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    /**
     * Runs the tasks queued on the main looper, such as broadcasts and posted UI work.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Enables the alarm with the given day set and a 07:30 time; commit() writes synchronously, so
     * the scheduler called afterwards reads these values.
     */
    private fun storeAlarm(days: Set<String>) = prefs.edit().putBoolean(app.getString(R.string.pref_key_alarm), true)
        .putStringSet(app.getString(R.string.pref_key_alarm_days), days)
        .putString(app.getString(R.string.pref_key_alarm_time), "07:30").commit()

    /** The stored alarm with radio 4 rings: the system starts the alarm service, which plays; returns it. */
    private fun ring(): AlarmService {
        prefs.edit().putString(app.getString(R.string.pref_key_alarm_radio), "4").commit()
        storeAlarm(emptySet())
        AlarmScheduler.scheduleAlarm(app)
        // Fires the one scheduled alarm whose PendingIntent carries ACTION_ALARM; single throws if
        // there is none or more than one.
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).scheduledAlarms
            .single { shadowOf(it.operation).savedIntent.action == AlarmScheduler.ACTION_ALARM })
        // Idling delivers the fired broadcast, and the receiver's service start is then recorded
        // on the shadow app.
        idle()
        val start = shadowOf(app).nextStartedService
        assertEquals(AlarmService::class.java.name, start.component!!.className)
        // Robolectric does not run started services by itself, so AlarmService is built from the
        // recorded intent and only created.
        val alarmService = Robolectric.buildService(AlarmService::class.java, start).create().get()
        awaitMain { state == PlaybackStateCompat.STATE_PLAYING }
        // The session's metadata must map back to radio 4's media id, the radio stored for the
        // alarm.
        assertEquals("radio:4", MediaMetadataUtils.fromMetadataToId(controller.metadata)?.toMediaSessionId())
        return alarmService
    }

    private fun shown(screen: AlarmActivity, image: Int): Boolean {
        // Each check moves the looper clock 100 ms, so image results that are posted with a delay
        // get delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // A BitmapDrawable in the view means the image has loaded.
        return screen.findViewById<ImageView>(image).drawable is BitmapDrawable
    }

    /**
     * With no intent, the activity is started from a default one.
     */
    private fun alarmScreen(intent: Intent? = null) = Robolectric.buildActivity(AlarmActivity::class.java, intent).setup().get()

    @Test
    fun withoutPermissionsTheSwitchGoesOffAndTheDialogAsksThenTheAlarmIsSet() {
        // Exact alarms are refused, so turning the switch on has to go through the permission
        // dialog.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        idle()
        val fragment = screen.get().supportFragmentManager.fragments.single() as PreferencesFragment
        // The alarm row's view binding; the !!s fail if the preference is missing or not yet
        // bound.
        val row = fragment.findPreference<AlarmPreference>(app.getString(R.string.pref_key_alarm_custom_widget))!!.binding!!
        row.alarmOnOff.performClick()
        idle()
        assertFalse(row.alarmOnOff.isChecked)
        // The default is true, so passing proves that false was actually stored.
        assertFalse(prefs.getBoolean(app.getString(R.string.pref_key_alarm), true))
        // The cast fails if no dialog was added under the ALARM_PERMISSIONS tag.
        val dialog = fragment.childFragmentManager.findFragmentByTag("ALARM_PERMISSIONS") as RequestAlarmPermissionsDialog
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button opens the system screen for exact-alarm permission.
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(app).nextStartedActivity.action)

        // allowed in the system settings; back on the screen
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // Pausing and resuming simulates coming back from the settings; on resume the switch turns
        // on and the alarm is armed.
        screen.pause().resume()
        idle()
        assertTrue(row.alarmOnOff.isChecked)
        assertNotNull(alarmManager.nextAlarmClock)
    }

    @Test
    fun theAlarmRingsInTheForegroundAndItsScreenShowsThePlayingRadio() {
        // A 7 × 5 PNG in a temporary file serves as radio 4's icon, so the screen has a real image
        // to load.
        val image = File.createTempFile("station", ".png").apply { ImageIO.write(BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", this) }
        // Rewrites radio 4 with the file's URI as its image and copies every other field.
        app.daoSession.radioDao.update(Radio.get(app.daoSession, 4L).let {
            Radio(it.id, it.title, image.toURI().toString(), it.country, it.region, it.city, it.genres, it.streams, false, it.rank)
        })
        // Picasso's singleton outlives a test's app, and its loader thread ends with that test
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, Picasso.Builder(app).build())
        val alarmService = ring()
        // The service went to the foreground, and its notification title names the alarm.
        val notification = shadowOf(alarmService).lastForegroundNotification
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE)!!.startsWith("Alarm: "))
        // the next ring is armed, a day later
        assertTrue(alarmManager.nextAlarmClock.triggerTime - System.currentTimeMillis() in 1..86_400_000L)

        // Opens the screen through the notification's full-screen intent, as the system would.
        val screen = alarmScreen(shadowOf(notification.fullScreenIntent).savedIntent)
        // Picasso hands its results over in batches, after a delay on the (test) clock
        awaitMain { shown(screen, R.id.iv_icon) && shown(screen, R.id.iv_sp_blurred_bg) }
        assertEquals("Santiago Merengue", screen.findViewById<TextView>(R.id.tv_title).text.toString())
        // The subtitle matches the one in the session's current metadata.
        assertEquals(controller.metadata.description.subtitle.toString(), screen.findViewById<TextView>(R.id.tv_subtitle).text.toString())
        // Once the screen is open, AlarmService has been stopped, while playback continues.
        assertEquals(AlarmService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state)
    }

    @Test
    fun dismissStopsSnoozeRingsAgainLaterKeepPlayingOpensTheApp() {
        ring()
        // Opened without an intent, the screen still acts on the current session.
        val dismissed = alarmScreen()
        dismissed.findViewById<TextView>(R.id.btn_dismiss_alarm).performClick()
        awaitMain { state == PlaybackStateCompat.STATE_STOPPED }
        assertTrue(dismissed.isFinishing)

        // Playback is restarted before each screen, because the previous button stopped it.
        controller.transportControls.playFromMediaId("radio:4", null)
        awaitMain { state == PlaybackStateCompat.STATE_PLAYING }
        val snoozed = alarmScreen()
        // Waits for the title so that the screen has its data before the button is clicked.
        awaitMain { snoozed.findViewById<TextView>(R.id.tv_title).text.toString() == "Santiago Merengue" }
        snoozed.findViewById<TextView>(R.id.btn_snooze_alarm).performClick()
        awaitMain { state == PlaybackStateCompat.STATE_STOPPED }
        // The trigger was computed at the click, before this reading, so it may lie up to 5 s
        // earlier than this time but not later.
        val inTenMinutes = System.currentTimeMillis() + AlarmScheduler.SNOOZE_MINUTES * 60_000L
        assertTrue(shadowOf(alarmManager).scheduledAlarms.any { it.triggerAtTime in inTenMinutes - 5_000..inTenMinutes })

        controller.transportControls.playFromMediaId("radio:4", null)
        awaitMain { state == PlaybackStateCompat.STATE_PLAYING }
        val kept = alarmScreen()
        awaitMain { kept.findViewById<TextView>(R.id.tv_title).text.toString() == "Santiago Merengue" }
        kept.findViewById<TextView>(R.id.btn_keep_playing).performClick()
        assertTrue(kept.isFinishing)
        // Keep playing finishes the alarm screen and opens the app through SplashActivity.
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        idle()
        // Playback is still running after the looper has drained.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state)
    }

    @Test
    fun grantingExactAlarmsReArmsTheStoredAlarmRevokingDoesNothing() {
        // Day "2" is stored, which is the value of Calendar.MONDAY, and the ring below is expected
        // on a Monday at 07:30.
        storeAlarm(setOf("2"))
        val notifications = app.getSystemService(NotificationManager::class.java)
        // An unrelated notification with id 1110 on the "suggestions" channel, which must survive
        // the broadcasts below.
        notifications.notify(1110, Notification.Builder(app, "suggestions").setSmallIcon(R.drawable.ic_status).build())
        // setPackage limits the broadcast to this app's receivers.
        val changed = Intent(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED).setPackage(app.packageName)

        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        app.sendBroadcast(changed)
        idle()
        // While the permission is refused, the broadcast arms no alarm.
        assertNull(alarmManager.nextAlarmClock)

        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        app.sendBroadcast(changed)
        idle()
        // Converts the armed trigger time to a local calendar, so day and time can be compared.
        val ring = Calendar.getInstance().apply { timeInMillis = alarmManager.nextAlarmClock.triggerTime }
        assertEquals(listOf(Calendar.MONDAY, 7, 30), listOf(ring.get(Calendar.DAY_OF_WEEK), ring.get(Calendar.HOUR_OF_DAY), ring.get(Calendar.MINUTE)))
        // the suggestions' notification is not the receiver's to clear
        assertEquals(1, shadowOf(notifications).size())
    }
}
