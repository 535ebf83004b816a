/*
 * Launches SplashActivity with different intents and follows what it hands on to MainActivity.
 * launch checks that the splash shows the app name and icon, waits for the splash to finish, and
 * returns the intent it started. The tests check that the deep link and suggestion position reach
 * MainActivity unchanged, and that a tapped suggestion notification is removed and logged.
 * Position 0 only logs a listen event. A consent-region user is shown a consent form whose answer
 * reaches the registered listeners and the stored preferences.
 */
package com.tordato.countryradios.screens.splash

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.telephony.TelephonyManager
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.consent.CmpConsentResult
import com.garlano.coreprovider.consent.CmpConsentResult.AdsMode
import com.garlano.coreprovider.consent.listeners.AdsCmpListener
import com.garlano.ituner.MyApplication
import androidx.core.app.NotificationCompat
import org.robolectric.RuntimeEnvironment
import com.google.firebase.analytics.FirebaseAnalytics
import com.tordato.contentserver.ContentServerRule
import androidx.recyclerview.widget.RecyclerView
import com.tordato.countryradios.awaitMain
import com.tordato.countryradios.bindMediaService
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.shownTexts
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
import org.robolectric.shadows.ShadowAlertDialog

/** The app's start, from the launcher; also the README's start command, which prints the main screen. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @get:Rule
    val content = ContentServerRule()

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read returns the current list of (name, params) pairs.
     */
    private val analytics get() = FirebaseAnalytics.getInstance(app).events
    private val notifications get() = app.getSystemService(NotificationManager::class.java)

    /**
     * Runs before each test, so analytics.last() and analytics.map see only that test's events.
     */
    @Before
    fun clearEvents() = analytics.clear()

    private fun launch(intent: Intent): Intent {
        // setup() takes the activity through create, start and resume before the splash UI is
        // checked.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        assertEquals(app.getString(R.string.app_name), splash.binding!!.splashAppName.text.toString())
        assertNotNull(splash.binding!!.splashIcon.drawable)
        awaitMain { splash.isFinishing }
        // The intent the splash started before finishing, which the tests use to build
        // MainActivity.
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun launcherOpensMainScreenWithIntentAndLogsSuggestionTap() {
        // A suggestion notification (id 1110) is posted so the test can see whether the launch
        // removes it.
        notifications.notify(1110, NotificationCompat.Builder(app, "CID_SUGGESTIONS").setSmallIcon(R.mipmap.ic_launcher).build())
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            .setData(Uri.parse("countryradios://radio/1"))
            .putExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", 2)
        // With position 2 the launch counts as a tap on a suggestion: the notification is cleared
        // and the tap is logged with that position.
        val main = launch(intent)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(intent.data, main.data)
        assertEquals(2, main.getIntExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", 0))
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
        val (name, params) = analytics.last()
        assertEquals("V2_CLICKED_SUGGESTIONS_NOTIFICATION_PLAYABLE" to 2, name to params!!.getInt("position"))

        bindMediaService()
        // MainActivity is built from the forwarded intent, so it gets the same data and extras.
        val screen = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        // The elvis operator treats a list that is not inflated yet as empty.
        awaitMain { (screen.findViewById<RecyclerView>(R.id.rv_list)?.childCount ?: 0) > 0 }
        assertNull(ShadowAlertDialog.getLatestAlertDialog()) // outside the consent region: no form
        println("Main screen shows:\n" + shownTexts(screen.window.decorView).joinToString("\n") { "  $it" })
    }

    @Test
    fun consentRegionUserGetsTheFormOnTheMainScreenAndListenersHearTheAnswer() {
        // A French network country puts the user in the consent region, unlike the first test,
        // where no form appears.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("fr")
        val consent = (app as MyApplication).adsConsent
        val results = mutableListOf<CmpConsentResult>()
        // The listener is added before launch, so it hears the answer given on the main screen.
        consent.addCmpListener(object : AdsCmpListener {
            override fun onCmpConsentChanged(fromUser: Boolean, result: CmpConsentResult) {
                results += result
            }
        })
        val main = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        bindMediaService()
        Robolectric.buildActivity(MainActivity::class.java, main).setup()
        awaitMain { ShadowAlertDialog.getLatestAlertDialog() != null }

        // Refusing gives limited ads and stores 0 for cookie consent; the -1 default tells a
        // missing value apart from a stored one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        awaitMain { results.isNotEmpty() }
        assertEquals(AdsMode.LIMITED_ADS, results.single().adsMode)
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("gad_has_consent_for_cookies", -1))
        assertFalse(consent.needsUserConsent())
    }

    @Test
    fun positionZeroIsNoTapButListenIsLogged() {
        notifications.notify(1110, NotificationCompat.Builder(app, "CID_SUGGESTIONS").setSmallIcon(R.mipmap.ic_launcher).build())
        // Position 0, together with EXTRA_CLICK_LISTEN, is not a suggestion tap.
        launch(Intent(app, SplashActivity::class.java)
            .putExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", 0)
            .putExtra("com.tordato.recentcontent.EXTRA_CLICK_LISTEN", true))
        // The notification is therefore left in place, and only the listen event is logged.
        assertEquals(1, shadowOf(notifications).allNotifications.size)
        assertEquals(listOf("V2_CLICKED_SUGGESTIONS_NOTIFICATION_LISTEN"), analytics.map { it.first })
    }
}
