/*
 * Exercises the settings screen, PreferencesFragment, in three hosts: SettingsActivity, the main
 * navigation graph, and SettingsDialogActivity started from the full player. Tests look up
 * preferences by their string-resource keys and check the effects in default SharedPreferences,
 * AppCompatDelegate's night mode, AlarmManager's next alarm clock, BillingClient.launchedFlows and
 * the latest shown dialog. Before each test the media service component is declared unbindable.
 * After each test the launched flows and the default night mode are reset, because that state is
 * shared and would otherwise carry into the next test. The "h2000dp" qualifier applies to every
 * test.
 */
package com.tordato.countryradios.screens.preferences

import android.app.AlarmManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.startup.InitializationProvider
import com.android.billingclient.api.BillingClient
import com.garlano.coreprovider.billing.PaidStore
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.preference.ImageListPreference
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.utils.NightModeUtils
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.squareup.picasso.Picasso
import com.tordato.contentserver.ContentServerRule
import com.tordato.countryradios.awaitMain
import com.tordato.countryradios.preference.alarm.AlarmPreference
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.player.SlidingPlayerActivity
import com.tordato.countryradios.preference.alarm.AlarmTimeDialogFragment
import com.tordato.countryradios.preference.sleeptimer.SleepTimerDurationDialogFragment
import com.tordato.countryradios.preference.sleeptimer.SleepTimerPreference
import emisoras.dominicanas.online.radio.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.time.LocalTime
import java.util.Calendar
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class PreferencesFragmentTest {
    @get:Rule
    val content = ContentServerRule()

    private val app get() = content.app
    /**
     * Getters rather than stored values, so each access reaches the app held by the rule for the
     * running test.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private val alarmManager get() = app.getSystemService(AlarmManager::class.java)

    // these tests play nothing: the screen's media connection fails, as with no media service
    @Before
    fun noMediaService() = shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaService2::class.java))

    @After
    fun reset() {
        BillingClient.launchedFlows.clear()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    /**
     * Runs the main looper's queued tasks; fragment transactions and dialogs need this before the
     * tests can find them.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(): PreferencesFragment {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        idle()
        // single() fails the test unless the activity holds exactly one fragment.
        return activity.supportFragmentManager.fragments.single() as PreferencesFragment
    }

    /**
     * Turns the resource id into its key string and looks it up. The result is null when the
     * screen leaves that preference out, which the billing tests check.
     */
    private fun <T : Preference> PreferencesFragment.pref(key: Int): T? = findPreference(getString(key))

    private fun key(key: Int) = app.getString(key)

    @Test
    fun nightModeAppliesAtOnceAndAtAppStart() {
        // Stores "2" as the list value; the next assertion shows the screen applies it as
        // MODE_NIGHT_YES right away.
        open().pref<ListPreference>(R.string.pref_key_night_mode)!!.value = "2"
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())

        // a restart: the manifest's startup initializer applies the stored setting
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        // App Startup runs the initializers listed in InitializationProvider's meta-data, where
        // each class name maps to the value "androidx.startup". The assertion requires
        // NightModeUtils to be listed there.
        val startup = app.packageManager.getProviderInfo(ComponentName(app, InitializationProvider::class.java),
            PackageManager.GET_META_DATA).metaData
        assertEquals("androidx.startup", startup.getString(NightModeUtils::class.java.name))
        // Calling create directly does what App Startup does at launch: it must read the stored
        // "2" and set MODE_NIGHT_YES again after the reset above.
        NightModeUtils().create(app)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun drawerDestinationAndFullPlayerButtonOpenTheScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Navigates by the settings destination id; the alarm widget row found next shows this is
        // the full settings screen.
        host.navController.navigate(R.id.settings)
        idle()
        val shown = host.childFragmentManager.primaryNavigationFragment as PreferencesFragment
        assertNotNull(shown.pref(R.string.pref_key_alarm_custom_widget))

        val player = Robolectric.buildActivity(SlidingPlayerActivity::class.java).setup().get()
        player.binding.ibSpSettings.performClick()
        // Robolectric records started activities without launching them, so the intent from the
        // settings button is replayed into a new SettingsDialogActivity.
        val dialog = Robolectric.buildActivity(SettingsDialogActivity::class.java, shadowOf(player).nextStartedActivity).setup().get()
        idle()
        assertTrue(dialog.supportFragmentManager.fragments.single() is PreferencesFragment)
    }

    @Test
    fun defaultCountryListShowsFlagsAndTheContentFollowsTheChoice() {
        // Sync fills the database with the server's countries before their flag URIs are rewritten
        // below.
        content.sync()
        val session = app.daoSession
        val flag = File.createTempFile("flag", ".png").apply { ImageIO.write(BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", this) }
        // Rewrites each country with the same id, name and code but a file URI to the 6x4 PNG, so
        // every list row can show a decoded flag.
        session.countryDao.loadAll().forEach { session.countryDao.update(Country(it.id, it.name, it.code, flag.toURI().toString())) }

        // Picasso's singleton outlives a test's app, and its loader thread ends with that test
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, Picasso.Builder(app).build())
        // The click opens the preference's list dialog, which is shown once the looper runs.
        open().pref<ImageListPreference>(R.string.pref_key_default_country)!!.performClick()
        idle()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Builds each row straight from the adapter, so every row exists even if the ListView has
        // not laid it out.
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        assertEquals(listOf("Dominican Republic", "Mexico", "Puerto Rico"),
            rows.map { it.findViewById<TextView>(R.id.pref_list_text).text.toString() })
        awaitMain {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // Picasso's batched results
            // Each flag must end as a BitmapDrawable, the drawable Picasso sets once a decode is
            // delivered.
            rows.all { it.findViewById<ImageView>(R.id.pref_list_image).drawable is BitmapDrawable }
        }

        // Position 2 is "Puerto Rico" in the asserted order, so its code "PR" must be stored.
        list.performItemClick(rows[2], 2, 2L)
        idle()
        assertEquals("PR", prefs.getString(key(R.string.pref_key_default_country), null))
        val puertoRico = Country.getWithCode(session, "PR").id
        // Every top station must belong to the chosen country's id, which shows that content
        // follows the preference.
        val top = CountryContentRepository(GetLastLocationAny).getTopStations(10)
        assertTrue(top.isNotEmpty() && top.all { it.country == puertoRico })
    }

    @Test
    fun alarmWidgetStoresSwitchDaysAndTimeAndSchedules() {
        // Allows exact alarms, so the schedule the widget makes can appear as AlarmManager's next
        // alarm clock.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val fragment = open()
        val alarm = fragment.pref<AlarmPreference>(R.string.pref_key_alarm_custom_widget)!!
        val row = alarm.binding!!
        // Child 0 of the weekdays container is Sunday because en-US weeks start on Sunday; the day
        // order follows the locale.
        assertSame(row.sunday, row.weekdays.getChildAt(0)) // en-US weeks start on Sunday

        // Switch on, pick Monday, then tap the time, which opens the time dialog under the tag
        // "preference.dialog".
        row.alarmOnOff.performClick()
        row.monday.performClick()
        row.alarmTime.performClick()
        idle()
        val timeDialog = fragment.parentFragmentManager.findFragmentByTag("preference.dialog") as AlarmTimeDialogFragment
        // Sets 07:30 on the picker with its deprecated setters, then confirms with the positive
        // button, which stores the time.
        @Suppress("DEPRECATION")
        timeDialog.picker!!.apply { currentHour = 7; currentMinute = 30 }
        (timeDialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertTrue(prefs.getBoolean(key(R.string.pref_key_alarm), false))
        // Monday is stored as "2", the same value as Calendar.MONDAY.
        assertEquals(setOf("2"), prefs.getStringSet(key(R.string.pref_key_alarm_days), null))
        // The time is stored as zero-padded "HH:mm" text, while the row shows it through the
        // widget's own formatter.
        assertEquals("07:30", prefs.getString(key(R.string.pref_key_alarm_time), null))
        assertEquals(alarm.formatter.format(LocalTime.of(7, 30)), row.alarmTime.text.toString())
        val ring = Calendar.getInstance().apply { timeInMillis = alarmManager.nextAlarmClock.triggerTime }
        assertEquals(listOf(Calendar.MONDAY, 7, 30), listOf(ring.get(Calendar.DAY_OF_WEEK), ring.get(Calendar.HOUR_OF_DAY), ring.get(Calendar.MINUTE)))
        // The next ring must be after now and at most 7 × 86,400,000 ms (seven days) ahead, the
        // furthest a single weekly day can be.
        assertTrue(ring.timeInMillis - System.currentTimeMillis() in 1..7 * 86_400_000L)

        // Turning the switch off must cancel the alarm, leaving no next alarm clock.
        row.alarmOnOff.performClick()
        assertNull(alarmManager.nextAlarmClock)
    }

    @Test
    fun aStoredAlarmRadioNoLongerInTheDatabaseLeavesNoEmptyRowInTheRadioList() {
        // Stores a radio id, "999", that is not in the database; commit() writes it synchronously
        // before the screen reads it.
        prefs.edit().putString(key(R.string.pref_key_alarm_radio), "999").commit()
        val list = open().pref<ListPreference>(R.string.pref_key_alarm_radio)!!
        // Only "0" remains among the entry values, so the stale id adds no row and
        // findIndexOfValue returns -1.
        assertEquals(listOf("0"), list.entryValues.map { it.toString() })
        assertEquals(-1, list.findIndexOfValue("999"))
    }

    @Test
    fun sleepTimerDurationDialogStoresOneToHundredMinutes() {
        val fragment = open()
        val timer = fragment.pref<SleepTimerPreference>(R.string.pref_key_sleep_timer_custom_widget)!!
        // "15 min" is what the row shows before any choice is made.
        assertEquals("15 min", timer.binding!!.sleepTimerDuration.text.toString())
        timer.binding!!.sleepTimerDuration.performClick()
        idle()
        val dialog = fragment.parentFragmentManager.findFragmentByTag("preference.dialog") as SleepTimerDurationDialogFragment
        with(dialog.binding.number) {
            // The picker is bounded to 1–100 and starts at 15; choosing 30 must be stored as an
            // int and shown as "30 min".
            assertEquals(listOf(1, 100, 15), listOf(minValue, maxValue, value))
            value = 30
        }
        (dialog.dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(30, prefs.getInt(key(R.string.pref_key_sleep_timer_duration), 0))
        assertEquals("30 min", timer.binding!!.sleepTimerDuration.text.toString())
    }

    @Test
    fun freeUserBuysProVersionAndBatteryRows() {
        // Reading billingModule creates it; idle() lets the store connect before the screen
        // decides which rows to show.
        app.billingModule
        idle() // the store connects
        val fragment = open()
        // A free user gets no equalizer row.
        assertNull(fragment.pref(R.string.pref_key_eq))
        assertEquals(app.versionName, fragment.pref<Preference>(R.string.pref_key_app_version)!!.summary)

        fragment.pref<Preference>(R.string.pref_key_buy_pro)!!.performClick()
        idle()
        // The buy row starts exactly one flow for "pro_upgrade". No purchase completes, so the
        // user stays free and the row remains.
        assertEquals(listOf("pro_upgrade"), BillingClient.launchedFlows)
        assertTrue(AppSettingsManager.isFree())
        assertNotNull(fragment.pref(R.string.pref_key_buy_pro))

        fragment.pref<Preference>(R.string.pref_key_battery_restriction)!!.performClick()
        // The battery row starts the system settings activity for ignoring battery optimizations.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    @Config(shadows = [PaidStore::class])
    fun paidUserGetsEqualizerPresetsAndNoBuyPro() {
        app.billingModule
        idle()
        val fragment = open()
        val eq = fragment.pref<ListPreference>(R.string.pref_key_eq)!!
        // The first preset is "Off" with the value "-1".
        assertEquals("Off", eq.entries[0].toString())
        assertEquals("-1", eq.entryValues[0].toString())
        assertNull(fragment.pref(R.string.pref_key_buy_pro))
    }

    @Test
    fun consentRowShowsTheFormInsideTheConsentRegion() {
        // A "de" network country ISO is the only setup that differs from the next test. With it,
        // the consent row shows a dialog mentioning "consent"; without it, the row shows a
        // privacy-policy page.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("de")
        val fragment = open()
        // Preloads consent info for the open activity, and idle() lets that finish before the row
        // is tapped.
        app.adsConsent.preloadConsentInfo(fragment.requireActivity())
        idle()
        fragment.pref<Preference>(R.string.pref_key_consent_sdk)!!.performClick()
        idle()
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("consent"))
    }

    @Test
    fun consentRowShowsThePrivacyPolicyOutsideTheRegion() {
        val fragment = open()
        app.adsConsent.preloadConsentInfo(fragment.requireActivity())
        idle()
        fragment.pref<Preference>(R.string.pref_key_consent_sdk)!!.performClick()
        idle()
        // The policy is loaded into a WebView inside the alert dialog, and the test checks that
        // WebView's last loaded URL.
        val webView = ShadowAlertDialog.getLatestAlertDialog().findViewById<WebView>(com.garlano.coreprovider.ads.R.id.webview)
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("privacy-policy"))
    }
}
