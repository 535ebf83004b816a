/*
 * Checks that UI values from remote config start at their defaults and change once values are
 * published and the splash screen has run. The ui object is read once and checked again after the
 * splash finishes, so that same instance must reflect the new values. The main screen, launched
 * from the splash's started intent, must then show the header's app icon. unpublish clears the
 * published values after the test.
 */
package com.tordato.countryradios.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.contentserver.ContentServerRule
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.awaitMain
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.bindMediaService
import com.tordato.countryradios.screens.main.MainActivity
import emisoras.dominicanas.online.radio.R
import com.tordato.countryradios.screens.splash.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class RemoteConfigTest {
    @get:Rule
    val content = ContentServerRule()

    @After
    fun unpublish() {
        FirebaseRemoteConfig.publish(emptyMap())
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    @Test
    fun fetchedValuesChangeTheUiTheyDriveFromTheDefaults() {
        val ui = CountryRadiosApplication.instance.uiRemoteConfig
        assertFalse(ui.showAppIcon)
        assertEquals(3, ui.getTotalSpan())
        assertEquals(0, ui.remoteShowNearMePopup.popupLocation)

        FirebaseRemoteConfig.publish(mapOf("SHOW_LOGO_HEADER" to "true", "USE_GRID_FOUR" to "true",
            "SHOW_LOCATION_POPUP_SETTINGS" to """{"popup_location":3,"show_at_session":2}"""))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Waiting for the splash to finish gives it time to fetch and activate the published
        // values before they are checked.
        awaitMain { splash.isFinishing }
        assertTrue(ui.showAppIcon)
        assertEquals(4, ui.getTotalSpan())
        // The popup JSON's popup_location 3 and show_at_session 2 must come back as the pair (3,
        // 2).
        assertEquals(3 to 2, ui.remoteShowNearMePopup.let { it.popupLocation to it.showAtSession })

        bindMediaService()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        awaitMain { main.findViewById<MainActivityDynamicHeader>(R.id.dynamic_header)?.appIcon?.isShown == true }
    }
}
