/*
 * Robolectric tests for the suggestions notification. A broadcast asks the app to show
 * suggestions, and the tests check what follows: the posted notification, the rows and buttons of
 * its big view, the next scheduled alarm, and the request and analytics event from the play
 * action. suggest() is the shared entry point, and each test calls it after any setup meant to
 * affect it. unpublish clears published remote config after each test so values do not carry into
 * the next one.
 */
package com.tordato.countryradios.notifications.recentcontent

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.UiModeManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.contentserver.ContentServerRule
import com.tordato.countryradios.PlayRequests
import com.tordato.countryradios.awaitMain
import com.tordato.countryradios.bindMediaService
import com.tordato.countryradios.screens.splash.SplashActivity
import emisoras.dominicanas.online.radio.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SuggestionsNotificationTest {
    @get:Rule
    val content = ContentServerRule()
    private val app get() = content.app
    private val nm get() = app.getSystemService(NotificationManager::class.java)

    @After
    fun unpublish() {
        FirebaseRemoteConfig.publish(emptyMap())
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    /**
     * Scheduled alarms are cleared first, so the wait ends only on an alarm set by this broadcast
     * or on a posted notification. The 200 ms sleep and the extra awaitMain then let work that
     * finishes just after that point, such as image loads, run on the main looper.
     */
    private fun suggest() {
        content.sync()
        shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.clear()
        app.sendBroadcast(Intent("com.tordato.recentcontent.ACTION_SHOW_SUGGESTIONS").setPackage(app.packageName))
        awaitMain { shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.isNotEmpty() || nm.activeNotifications.isNotEmpty() }
        Thread.sleep(200)
        awaitMain { true }
    }

    @Test
    fun showsFourRadiosWhoseRowsAndListenOpenTheAppThenSchedulesTheNext() {
        suggest()
        val notification = shadowOf(nm).getNotification(1110)
        assertEquals("CID_SUGGESTIONS", notification.channelId)
        assertTrue(notification.flags and Notification.FLAG_ONLY_ALERT_ONCE != 0) // image loads repost it
        val view = notification.bigContentView.apply(app, null)
        // Row titles come from views tv_play_1 to tv_play_4, looked up by name; four distinct
        // non-blank titles means four different radios are shown.
        val titles = (1..4).map { view.findViewById<TextView>(app.resources.getIdentifier("tv_play_$it", "id", app.packageName)).text.toString() }
        assertEquals(4, titles.filter { it.isNotBlank() }.distinct().size)
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        // The next alarm must fall 86,000,000 to 86,400,000 ms from now, which is just under one
        // day up to exactly one day, allowing for time spent during the test.
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in 86_000_000L..86_400_000L)

        view.findViewById<View>(R.id.action_play_2).performClick()
        val row = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, row.component!!.className)
        assertTrue(row.data.toString().startsWith("countryradios://radio/"))
        // The extra carries the row's position: 2 for action_play_2.
        assertEquals(2, row.getIntExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", 0))
        view.findViewById<View>(R.id.app_listen).performClick()
        assertTrue(shadowOf(app).nextStartedActivity.getBooleanExtra("com.tordato.recentcontent.EXTRA_CLICK_LISTEN", false))
    }

    @Test
    fun nothingShowsInCarModeOrWithANegativeDelay() {
        // Car mode is switched on for the first check and off before the second, so the second
        // check depends only on the delay.
        app.getSystemService(UiModeManager::class.java).enableCarMode(0)
        suggest()
        assertNull(shadowOf(nm).getNotification(1110))
        app.getSystemService(UiModeManager::class.java).disableCarMode(0)
        // A delay of -1 seconds published through remote config must also keep the notification
        // from showing.
        FirebaseRemoteConfig.publish(mapOf("SUGGESTIONS_NOTIFICATION_DELAY_SECONDS" to "-1"))
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        suggest()
        assertNull(shadowOf(nm).getNotification(1110))
    }

    @Test
    @Config(shadows = [PlayRequests::class])
    fun playActionPlaysItsMediaIdCancelsTheNotificationAndLogs() {
        // sent is cleared so that requests left over from earlier tests are not counted.
        PlayRequests.sent.clear()
        bindMediaService()
        suggest()
        app.sendBroadcast(Intent("com.tordato.recentcontent.ACTION_PLAY_ID").setPackage(app.packageName)
            .putExtra("com.tordato.recentcontent.EXTRA_MEDIA_ID", "radio:6").putExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", 3))
        awaitMain { PlayRequests.sent.isNotEmpty() }
        assertEquals("radio:6", PlayRequests.sent.single().first)
        // The play action must also cancel the notification.
        assertNull(shadowOf(nm).getNotification(1110))
        // The position 3 passed in the extra must reach the logged event as its "position"
        // parameter.
        assertTrue(FirebaseAnalytics.getInstance(app).events.any { it.first == "V2_CLICKED_SUGGESTIONS_NOTIFICATION_PLAYABLE" && it.second!!.getInt("position") == 3 })
    }
}
