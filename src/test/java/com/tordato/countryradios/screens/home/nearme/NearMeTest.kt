/*
 * Robolectric tests for the near-me tab. They cover the permission explanation, the request for
 * coarse location, the radio list ordered by distance, retry after a missing location or a denial,
 * the remote-config popup modes and the stations deep link. start() syncs content, binds the media
 * service and builds MainActivity. Without a link it sets the activity up and selects the near-me
 * tab; with a link it leaves setup to the test, so callbacks can be registered first. askAndAnswer
 * clicks Continue, checks the request and passes the answer straight to
 * onRequestPermissionsResult.
 */
package com.tordato.countryradios.screens.home.nearme

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.location.MytunerLocationManager
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.contentserver.ContentServerRule
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.awaitMain
import com.tordato.countryradios.bindMediaService
import com.tordato.countryradios.remoteconfig.CountryRadiosUIRemoteConfig
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import com.tordato.countryradios.screens.locals.LocalsProxyFragment
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.PlayRequests
import com.tordato.countryradios.shownTexts
import emisoras.dominicanas.online.radio.R
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayRequests::class])
class NearMeTest {
    @get:Rule
    val content = ContentServerRule()

    /**
     * The cast gives access to uiRemoteConfig, which popupMode replaces.
     */
    private val app get() = content.app as CountryRadiosApplication
    /**
     * A shadow of the system LocationManager, fetched on each access, lets tests set the last
     * known location or push a location fix.
     */
    private val locations get() = shadowOf(app.getSystemService(LocationManager::class.java))

    /** In Santiago de los Caballeros: its radios (4, 5) first, then Santo Domingo's, then Higuey's. */
    private val santiago = Location(LocationManager.GPS_PROVIDER).apply { latitude = 19.45; longitude = -70.69; time = 1 }
    private val nearestFirst = listOf(4L, 5L, 1L, 2L, 3L, 7L, 6L)

    private lateinit var controller: ActivityController<MainActivity>
    private val main get() = controller.get()

    @After
    fun reset() {
        FirebaseRemoteConfig.publish(emptyMap())
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    private fun popupMode(json: String) {
        FirebaseRemoteConfig.publish(mapOf("SHOW_LOCATION_POPUP_SETTINGS" to json))
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        // A fresh CountryRadiosUIRemoteConfig is built after activation and set on the app, so
        // screens opened later read the popup settings just published.
        app.uiRemoteConfig = CountryRadiosUIRemoteConfig(app)
    }

    private fun start(link: String? = null) {
        content.sync()
        bindMediaService()
        // Without a link, the safe call leaves the intent's data null.
        controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).setData(link?.let(Uri::parse)))
        if (link == null) {
            controller.setup()
            main.binding.bottomTabs.selectedItemId = R.id.tab_near_me
            // btn_first_time is the button these tests click both as Continue and as Retry.
            awaitMain { main.findViewById<View>(R.id.btn_first_time) != null }
        }
    }

    private fun shown() = shownTexts(main.findViewById(R.id.snackbar_root))
    private fun text(id: Int) = app.getString(id)
    /**
     * Adapter items are cast to Radio, so any other item type in the near-me list would throw.
     */
    private fun radios() = (main.findViewById<RecyclerView>(R.id.rv_list).adapter as HomeTabItemAdapter<*>).items.map { (it as Radio).id }

    /** Continue asks for coarse location; the user answers [result]. */
    private fun askAndAnswer(result: Int) {
        main.findViewById<View>(R.id.btn_first_time).performClick()
        val request = shadowOf(main).lastRequestedPermission
        assertArrayEquals(arrayOf(ACCESS_COARSE_LOCATION), request.requestedPermissions)
        // The shadow app is granted the permission before the result is delivered, so any
        // permission check made while handling the result finds it granted.
        if (result == PERMISSION_GRANTED) shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION)
        // The result array holds one answer, matching the single permission requested.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    }

    @Test
    fun withoutPermissionTheScreenExplainsAndTheGrantedRequestLoadsTheNearestRadios() {
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, santiago)
        start()
        assertEquals(listOf(text(R.string.TRANS_NEAR_ME_DESCRIPTION), text(R.string.TRANS_CONTINUE)), shown())
        // Events are cleared before the request, so only the permission events from this answer
        // are compared.
        val analytics = FirebaseAnalytics.getInstance(app).events.apply { clear() }
        askAndAnswer(PERMISSION_GRANTED)
        awaitMain { radios() == nearestFirst }
        // Only events starting with V2_PERMISSION are kept; exactly the granted event must remain.
        assertEquals(listOf("V2_PERMISSION_LOCATION_GRANTED"), analytics.map { it.first }.filter { it.startsWith("V2_PERMISSION") })
    }

    @Test
    fun withoutALocationRetryReloadsAndATapPlaysTheRadio() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION)
        start()
        // With the permission granted but no known location, the tab shows the empty message and
        // Retry.
        awaitMain { shown() == listOf(text(R.string.TRANS_HOME_EMPTY_NEAR_ME), text(R.string.TRANS_LIST_RETRY)) }
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, santiago)
        main.findViewById<View>(R.id.btn_first_time).performClick()
        awaitMain { radios() == nearestFirst }
        main.findViewById<RecyclerView>(R.id.rv_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Row 0 holds radio 4, the nearest; it must be requested with source HOMETAB:NEAR_ME.
        awaitMain { PlayRequests.sent.lastOrNull() == ("radio:4" to "HOMETAB:NEAR_ME") }
    }

    @Test
    fun aLocationFixReloadsTheListThroughLocationUpdated() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION)
        start()
        awaitMain { shown().firstOrNull() == text(R.string.TRANS_HOME_EMPTY_NEAR_ME) }
        // simulateLocation pushes a fix to listeners instead of setting the last known location;
        // the reload is checked together with the LOCATION_UPDATED broadcast below.
        locations.simulateLocation(santiago)
        awaitMain { radios() == nearestFirst }
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == MytunerLocationManager.LOCATION_UPDATED })
    }

    @Test
    fun deniedShowsTheMessageAndRetry() {
        start()
        askAndAnswer(PERMISSION_DENIED)
        awaitMain { shown() == listOf(text(R.string.TRANS_HOME_EMPTY_NEAR_ME), text(R.string.TRANS_LIST_RETRY)) }
    }

    @Test
    fun popupModeOneOpensTheAppSettingsOnDenial() {
        // Mode 1 with show_at_session 0.
        popupMode("""{"popup_location":1,"show_at_session":0}""")
        start()
        askAndAnswer(PERMISSION_DENIED)
        val settings = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent must open this app's details page through a package: URI.
        assertEquals("package:" + app.packageName, settings.dataString)
    }

    @Test
    fun popupModeThreeAsksAgainOnResumeFromTheSetSession() {
        popupMode("""{"popup_location":3,"show_at_session":3}""")
        // A session count of 1 is below the configured 3, so starting makes no request; raising it
        // to 3 and cycling the activity from pause to resume must trigger one.
        PreferencesHelpers.setIntSetting(app, R.string.pref_key_other_sessions_count, 1)
        start()
        assertNull(shadowOf(main).lastRequestedPermission)
        PreferencesHelpers.setIntSetting(app, R.string.pref_key_other_sessions_count, 3)
        controller.pause().stop().start().resume()
        assertArrayEquals(arrayOf(ACCESS_COARSE_LOCATION), shadowOf(main).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun stationsLinkShowsTheLocalsPlaceholderThenTheScreenItsViewModelNames() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION)
        start("countryradios://stations")
        var placeholder: View? = null
        // Registered recursively and before setup, so the view created for LocalsProxyFragment is
        // caught even though it is added while the activity starts.
        main.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                if (f is LocalsProxyFragment) placeholder = v
            }
        }, true)
        controller.setup()
        awaitMain { main.navController.currentDestination?.id == R.id.tab_near_me }
        // The captured view must hold pb_placeholder once navigation has reached the near-me tab.
        assertNotNull(placeholder?.findViewById(R.id.pb_placeholder))
    }
}
