/*
 * Robolectric test of how GoogleAdsConsent turns the IAB TCF consent string in the default
 * preferences into an ads mode. For each case the test writes "IABTCF_TCString" and calls
 * notifyObtainedConsent(true). It then checks three things together: the mode in the last result
 * given to the registered listener, whether "gad_has_consent_for_cookies" is absent, and
 * userConsentedToTcfPersonalizedAds().
 */
package com.garlano.coreprovider.consent

import androidx.preference.PreferenceManager
import com.garlano.coreprovider.consent.CmpConsentResult.AdsMode
import com.garlano.coreprovider.consent.listeners.AdsCmpListener
import com.iabtcf.encoder.TCStringEncoder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class GoogleAdsConsentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private val results = mutableListOf<CmpConsentResult>()
    private val consent = GoogleAdsConsent(app).apply {
        addCmpListener(object : AdsCmpListener {
            override fun onCmpConsentChanged(fromUser: Boolean, result: CmpConsentResult) {
                results += result
            }
        })
    }

    @Test
    fun storedTcStringDecidesAdsModeAndCookies() {
        // Builds a version-2 TC string whose purpose consents are set only for the given purpose
        // numbers.
        fun tc(vararg purposes: Int) = TCStringEncoder.newBuilder().version(2).consentLanguage("EN")
            .apply { purposes.forEach { addPurposesConsent(it) } }.encode()
        // Each case is a purpose set, the expected mode and whether the cookie key must be absent;
        // e.g. purposes 1, 3, 4 give UNKNOWN with the key absent, while no purposes give UNKNOWN
        // with the key present.
        val cases = listOf(
            Triple(tc(1, 2, 3, 4, 7, 9, 10), AdsMode.PERSONALIZED, true),
            Triple(tc(1, 2, 7, 9, 10), AdsMode.NON_PERSONALIZED, true),
            Triple(tc(1, 3, 4), AdsMode.UNKNOWN, true),
            Triple(tc(), AdsMode.UNKNOWN, false),
        )
        for ((tcString, mode, cookies) in cases) {
            prefs.edit().putString("IABTCF_TCString", tcString).commit()
            consent.notifyObtainedConsent(true)
            // results.last() is the result the listener received from this pass's notify call.
            assertEquals(mode, results.last().adsMode)
            assertEquals(cookies, !prefs.contains("gad_has_consent_for_cookies"))
            assertEquals(mode == AdsMode.PERSONALIZED, consent.userConsentedToTcfPersonalizedAds())
        }
    }
}
