package com.garlano.ituner.ad

import android.app.Activity
import android.os.Looper
import android.view.View
import com.android.billingclient.api.BillingClient
import com.garlano.ituner.MyApplication
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.screens.main.MainActivity
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** A free user's ads, configured as remote config would: two banner networks, one interstitial. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.garlano.coreprovider.ads.banners"]) // its clock follows the looper's
class AdManagerTest {
    private var main: ActivityController<MainActivity>? = null

    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(seconds, SECONDS)

    @Before
    fun configure() {
        MobileAds.filledAdUnits.clear()
        FirebaseRemoteConfig.publish(mapOf(
            "ADS_BANNER_NETWORKS" to """[{"nickname":"high","adSdk":"ADMOB","adUnitId":"banner-high"},{"nickname":"low","adSdk":"ADMOB","adUnitId":"banner-low"}]""",
            "ADS_INTERSTITIAL_NETWORKS" to """[{"nickname":"admob","adSdk":"ADMOB","adUnitId":"interstitial"}]""",
            "ADS_INTERSTITIAL_INTERVAL_SECONDS" to "60",
            "ADS_APP_OPEN_AD_UNIT" to "app-open",
        ))
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    @After
    fun reset() {
        main?.pause()?.stop()?.destroy()
        BillingClient.setOwnedForTest()
        FirebaseRemoteConfig.publish(emptyMap())
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    /** The main screen, after the splash has preloaded consent (outside the consent region). */
    private fun startMain(): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        MyApplication.instance.adsConsent.preloadConsentInfo(controller.get())
        idle()
        main = controller.start().resume()
        idle()
        return controller.get()
    }

    @Test
    fun bannerWaterfallTriesNextNetworkRetriesIn20sAndPausesAfterThreeFailedPasses() {
        val container = startMain().binding.adContainer
        assertEquals(View.GONE, container.visibility) // both networks failed

        MobileAds.filledAdUnits += "banner-low"
        idle(19)
        assertEquals(View.GONE, container.visibility)
        idle(1)
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals("banner-low", (container.getChildAt(0) as AdView).adUnitId)

        // the periodic reset (120 s) reloads; three passes fail, 20 s apart
        MobileAds.filledAdUnits.clear()
        idle(120)
        assertEquals(View.GONE, container.visibility)
        idle(40)
        MobileAds.filledAdUnits += "banner-high"
        idle(240)
        assertEquals(View.GONE, container.visibility)
        idle(180)
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals("banner-high", (container.getChildAt(0) as AdView).adUnitId)
    }

    @Test
    fun interstitialShowsOnPlayClickOnlyOnceItsIntervalHasPassed() {
        MobileAds.filledAdUnits += "interstitial"
        val activity = startMain()
        AdManager.showInterstitial() // what a play click calls
        val shown = shadowOf(activity).nextStartedActivity
        assertEquals(AdActivity::class.java.name, shown.component!!.className)

        Robolectric.buildActivity(AdActivity::class.java, shown).setup().destroy() // closed: the next one loads
        idle()
        AdManager.showInterstitial()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun paidUserGetsNoBannerNorInterstitial() {
        BillingClient.setOwnedForTest("pro_upgrade")
        MyApplication.instance.billingModule
        idle()
        MobileAds.filledAdUnits += listOf("banner-high", "interstitial")
        val activity = startMain()
        AdManager.showInterstitial()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(View.GONE, activity.binding.adContainer.visibility)
        assertEquals(0, activity.binding.adContainer.childCount)
    }

    @Test
    fun appOpenAdShowsOnceWhenPreloaded() {
        MobileAds.filledAdUnits += "app-open"
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MyApplication.instance.adsConsent.preloadConsentInfo(activity)
        idle()
        assertFalse(AdManager.showAppOpen(activity, false))
        AdManager.preloadAppOpen()
        idle()
        assertTrue(AdManager.showAppOpen(activity, false))
        assertEquals(AdActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(AdManager.showAppOpen(activity, false))
    }
}
