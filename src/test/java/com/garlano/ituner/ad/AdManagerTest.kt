/*
 * Robolectric tests of the ads flow for a free user: the banner waterfall and its retries,
 * interstitial pacing, the AdMob interstitial's callbacks, a paid user without ads, and the
 * app-open ad on the splash. Before each test the remote config is published and activated with
 * two banner units, one interstitial unit, a 60-second interval and the app-open settings.
 * MobileAds.filledAdUnits, the set of units that load successfully, is emptied at the same time.
 * After each test the main activity is torn down and the config is emptied. Time moves only when
 * the main looper is idled, so every wait below is an exact number of seconds.
 */
package com.garlano.ituner.ad

import android.app.Activity
import android.os.Looper
import android.view.View
import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.interstitials.AdMobInterstitial
import com.garlano.coreprovider.ads.interstitials.InterstitialListener
import com.garlano.coreprovider.billing.PaidStore
import com.garlano.ituner.MyApplication
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.awaitMain
import com.tordato.countryradios.bindMediaService
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.screens.splash.SplashActivity
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
    /**
     * Kept so reset() can pause, stop and destroy the activity a test started; it stays null when
     * none was started.
     */
    private var main: ActivityController<MainActivity>? = null

    /**
     * idleFor advances the main looper's clock by the given seconds and runs everything that falls
     * due, including delayed retries.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(seconds, SECONDS)

    @Before
    fun configure() {
        MobileAds.filledAdUnits.clear()
        FirebaseRemoteConfig.publish(mapOf(
            "ADS_BANNER_NETWORKS" to """[{"nickname":"high","adSdk":"ADMOB","adUnitId":"banner-high"},{"nickname":"low","adSdk":"ADMOB","adUnitId":"banner-low"}]""",
            "ADS_INTERSTITIAL_NETWORKS" to """[{"nickname":"admob","adSdk":"ADMOB","adUnitId":"interstitial"}]""",
            "ADS_INTERSTITIAL_INTERVAL_SECONDS" to "60",
            "ADS_APP_OPEN_AD_UNIT" to "app-open",
            "ADS_APP_OPEN_SPLASH_AFTER_SESSION" to "3",
        ))
        // Activates the published values so the ad code reads them.
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    @After
    fun reset() {
        main?.pause()?.stop()?.destroy()
        FirebaseRemoteConfig.publish(emptyMap())
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    /** The main screen, after the splash has preloaded consent (outside the consent region). */
    private fun startMain(): MainActivity {
        bindMediaService()
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        // Consent is preloaded between create and start, as the splash would have done, and
        // settled by idling before the activity resumes.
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

        // From here banner-low fills, but the retry comes 20 s after the failed pass: at 19 s the
        // container is still hidden, and at 20 s it shows.
        MobileAds.filledAdUnits += "banner-low"
        idle(19)
        assertEquals(View.GONE, container.visibility)
        idle(1)
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals("banner-low", (container.getChildAt(0) as AdView).adUnitId)

        // the periodic reset (120 s) reloads; three passes fail, 20 s apart
        MobileAds.filledAdUnits.clear()
        // After 120 s the periodic reset reloads with no unit filling, so the banner hides again.
        idle(120)
        assertEquals(View.GONE, container.visibility)
        idle(40)
        // Three passes fail at 0, 20 and 40 s after the reset, and loading pauses; banner-high
        // filling changes nothing for the next 240 s, and only after another 180 s is it shown.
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
        // The next interstitial may have loaded, but less than the 60 s interval has passed, so no
        // activity is started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun anInterstitialShownFromItsLoadCallbackReportsThatItShowed() {
        MobileAds.filledAdUnits += "interstitial"
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val events = mutableListOf<String>()
        val ad = AdMobInterstitial(InterstitialAdsConfiguration("admob", AdSdkNetwork.ADMOB, "interstitial", null)) { false }
        ad.load(activity, false, object : InterstitialListener {
            // show() is called from inside onLoadSuccess, the case under test; after idling,
            // exactly one "shown" and no other event is expected.
            override fun onLoadSuccess() { ad.show(activity) }
            override fun onLoadError() { events += "error" }
            override fun onShown() { events += "shown" }
            override fun onDismissed() { events += "dismissed" }
        }, { _, _ -> }, "")
        idle()
        assertEquals(listOf("shown"), events)
    }

    @Test
    @Config(shadows = [PaidStore::class])
    fun paidUserGetsNoBannerNorInterstitial() {
        // Touching billingModule creates it, and idling lets PaidStore's owned pro upgrade mark
        // the user paid before the main screen starts.
        MyApplication.instance.billingModule
        idle()
        // The units fill, so only the paid state can keep the ads away.
        MobileAds.filledAdUnits += listOf("banner-high", "interstitial")
        val activity = startMain()
        AdManager.showInterstitial()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(View.GONE, activity.binding.adContainer.visibility)
        assertEquals(0, activity.binding.adContainer.childCount)
    }

    /** Launches the app from the splash; the activity it opens next. */
    private fun launch(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Waits until the splash has started another activity.
        awaitMain { shadowOf(splash.get()).peekNextStartedActivity() != null }
        val next = shadowOf(splash.get()).nextStartedActivity.component!!.className
        // The splash is torn down so that the next launch() in the same test starts from a new
        // one.
        splash.pause().stop().destroy()
        return next
    }

    @Test
    fun appOpenAdShowsOnSplashFromConfiguredSessionOn() {
        MobileAds.filledAdUnits += "app-open"
        val tracker = MyApplication.instance.appUsageTrackerModule
        // sessions are counted here; the app was left a moment ago, so launching starts none
        val leftNow = { tracker.sessionStopped(System.currentTimeMillis() / 1000) }
        // Two sessions are counted before the first launch; with ADS_APP_OPEN_SPLASH_AFTER_SESSION
        // set to 3, the ad is due from the third session.
        repeat(2) { tracker.sessionStarted(0) }
        leftNow()
        assertEquals(MainActivity::class.java.name, launch()) // consent not yet known
        assertEquals(MainActivity::class.java.name, launch()) // session 2
        // A third counted session reaches the configured 3, so the splash now opens the app-open
        // ad instead of the main screen.
        tracker.sessionStarted(0)
        leftNow()
        assertEquals(AdActivity::class.java.name, launch()) // session 3
    }
}
