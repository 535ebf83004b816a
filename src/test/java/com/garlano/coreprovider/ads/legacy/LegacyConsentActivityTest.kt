/*
 * Robolectric tests of the legacy ads consent screen. Its texts come from the remote config key
 * "consert_ads", and the user's answer is stored in the default preferences under
 * "legacy_consented_personalized_ads". open() builds LegacyAdsConsent and publishes the remote
 * value before it creates the activity, so both are in place when the screen starts.
 */
package com.garlano.coreprovider.ads.legacy

import android.widget.TextView
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.consent.LegacyAdsConsent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import emisoras.dominicanas.online.radio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LegacyConsentActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(remoteTexts: String): LegacyConsentActivity {
        // Built before the activity and not kept.
        LegacyAdsConsent(app, "pub-1")
        FirebaseRemoteConfig.publish(mapOf("consert_ads" to remoteTexts))
        return Robolectric.buildActivity(LegacyConsentActivity::class.java).setup().get()
    }

    private fun stored() = PreferenceManager.getDefaultSharedPreferences(app).getBoolean("legacy_consented_personalized_ads", false)

    @Test
    fun showsRemoteTextsStoresYesAndCloses() {
        // The test expects the third "|"-separated field as the first message, with -app_name-
        // replaced by the app's name, and the last field as the yes button's text.
        val activity = open("x|1|Ads keep -app_name- free|second|third|Policy|Nope|Sure")
        assertEquals("Ads keep Country Radios free", activity.findViewById<TextView>(R.id.tv_message_first).text.toString())
        val buttons = activity.findViewById<android.view.ViewGroup>(R.id.cr_consent_buttons_container)
        // The yes button is expected as the first child of the buttons container.
        assertEquals("Sure", (buttons.getChildAt(0) as TextView).text.toString())

        buttons.getChildAt(0).performClick()
        assertTrue(stored())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun keepsDefaultTextsWithoutRemoteValueAndStoresNo() {
        // An empty remote value leaves the layout's default strings in place.
        val activity = open("")
        assertEquals(app.getString(R.string.consent_message_first), activity.findViewById<TextView>(R.id.tv_message_first).text.toString())
        // Stores a prior yes, so the check after the no click proves that no writes false rather
        // than just leaving the default.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("legacy_consented_personalized_ads", true).commit()

        activity.findViewById<TextView>(R.id.btn_consent_no).performClick()
        assertEquals(false, stored())
        assertTrue(activity.isFinishing)
    }
}
