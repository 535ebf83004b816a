package com.garlano.coreprovider.consent

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.telephony.TelephonyManager
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.consent.CmpConsentResult.AdsMode
import com.garlano.coreprovider.consent.listeners.AdsCmpListener
import com.iabtcf.encoder.TCStringEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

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
    fun preloadInsideRegionShowsFormAndListenersHearTheAnswer() {
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("de")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        consent.preloadConsentInfo(activity)
        consent.whenPreloadFinished { success, insideGdpr, needsConsent ->
            assertTrue(success && insideGdpr && needsConsent)
            consent.loadAndShowConsentPopup(activity, false)
        }
        shadowOf(Looper.getMainLooper()).idle()

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(AdsMode.LIMITED_ADS, results.single().adsMode)
        assertEquals(0, prefs.getInt("gad_has_consent_for_cookies", -1))
        assertEquals(false, consent.needsUserConsent())
    }

    @Test
    fun storedTcStringDecidesAdsModeAndCookies() {
        fun tc(vararg purposes: Int) = TCStringEncoder.newBuilder().version(2).consentLanguage("EN")
            .apply { purposes.forEach { addPurposesConsent(it) } }.encode()
        val cases = listOf(
            Triple(tc(1, 2, 3, 4, 7, 9, 10), AdsMode.PERSONALIZED, true),
            Triple(tc(1, 2, 7, 9, 10), AdsMode.NON_PERSONALIZED, true),
            Triple(tc(1, 3, 4), AdsMode.UNKNOWN, true),
            Triple(tc(), AdsMode.UNKNOWN, false),
        )
        for ((tcString, mode, cookies) in cases) {
            prefs.edit().putString("IABTCF_TCString", tcString).commit()
            consent.notifyObtainedConsent(true)
            assertEquals(mode, results.last().adsMode)
            assertEquals(cookies, !prefs.contains("gad_has_consent_for_cookies"))
            assertEquals(mode == AdsMode.PERSONALIZED, consent.userConsentedToTcfPersonalizedAds())
        }
    }
}
