/*
 * Checks that a consent change starts or stops the tops menu SDK according to the remote config
 * flag INIT_TOPS_MENU_SDK, as seen in the "topsmenu_sdk" shared preferences. consentChanged
 * publishes and activates the flag before it notifies consent. With a consent string saved under
 * IABTCF_TCString, a true flag stores enabled, privacy_policy 1 and consent_states "2", and a
 * false flag stores enabled false.
 */
package com.tordato.topsmenu.data

import android.content.Context
import androidx.preference.PreferenceManager
import com.garlano.ituner.MyApplication
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.iabtcf.encoder.TCStringEncoder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class TopsMenuConsentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sdk = app.getSharedPreferences("topsmenu_sdk", Context.MODE_PRIVATE)

    /**
     * The order matters: the flag is activated before consent is notified, so the consent handler
     * reads the new value.
     */
    private fun consentChanged(initSdk: String) {
        FirebaseRemoteConfig.publish(mapOf("INIT_TOPS_MENU_SDK" to initSdk))
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        MyApplication.getInstance().adsConsent.notifyObtainedConsent(true)
    }

    @Test
    fun consentChangeInitsTopsMenuWithPrivacyStateOrDisablesIt() {
        val tcString = TCStringEncoder.newBuilder().version(2).consentLanguage("EN")
            .addPubPurposesConsent(1).addPubPurposesConsent(9).addPubPurposesConsent(10).encode()
        // commit writes synchronously, so the consent string is stored before the first consent
        // change.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IABTCF_TCString", tcString).commit()

        consentChanged("true")
        assertEquals(true, sdk.getBoolean("enabled", false))
        assertEquals(1, sdk.getInt("privacy_policy", 0))
        assertEquals("2", sdk.getString("consent_states", null))

        consentChanged("false")
        assertEquals(false, sdk.getBoolean("enabled", true))
    }
}
