/*
 * Holds the process-wide ad state in one object. Activities report onCreate, onStart, onStop and
 * onDestroy, and counters of created and started activities decide when the banner and
 * interstitial wrappers stop or are destroyed. Wrappers are built lazily from remote-config JSON
 * and comma lists, so new network lists and orders take effect only when a wrapper is rebuilt.
 * canShowAds (a free user with no consent pending) gates the wrappers, interstitial shows and the
 * app-open ad. The single preloaded app-open ad shares fullScreenAdShowing and the last
 * full-screen timestamp with interstitials, so it is not shown over one and it restarts the
 * interstitial interval.
 */
package com.garlano.ituner.ad

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.garlano.coreprovider.ads.banners.BannerDynamicParameters
import com.garlano.coreprovider.ads.banners.BannerWrapper
import com.garlano.coreprovider.ads.banners.factory.AdMobBannerFactory
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.interstitials.InterstitialBaseWrapper
import com.garlano.coreprovider.ads.interstitials.InterstitialDynamicParameters
import com.garlano.coreprovider.ads.interstitials.InterstitialWrapper
import com.garlano.coreprovider.ads.interstitials.factory.AdMobInterstitialFactory
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.ads.natives.factory.AdMobNativeAdsFactory
import com.garlano.coreprovider.ads.natives.factory.NativeAdsFactory
import com.garlano.coreprovider.ads.networks.amazon.AmazonAdsInitializer
import com.garlano.coreprovider.ads.networks.applovin.AppLovinInitializer
import com.garlano.coreprovider.preferences.AdPreferencesUseCase
import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.toDomain
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import timber.log.Timber

/**
 * The app's ads, for free users only, configured by remote config: the banner of the activity
 * that passes a container, interstitials, the app-open ad, and the networks of native-ad rows.
 * Splash and main screen both report their lifecycle; the ads stop when the last one stops.
 */
object AdManager {

    /** From which session on the app-open ad shows on the splash, and on resume. */
    class AppOpenParameters(val showOnSplashAfterSession: Int, val showOnResumeAfterSession: Int)

    /** Null while no app-open ad unit is configured. */
    val appOpenParameters: AppOpenParameters?
        get() = if (remoteConfig.getString(APP_OPEN_AD_UNIT).isEmpty()) null else AppOpenParameters(
            remoteConfig.getLong(APP_OPEN_SPLASH_AFTER_SESSION).toInt(),
            remoteConfig.getLong(APP_OPEN_RESUME_AFTER_SESSION).toInt()
        )

    /**
     * These are getters, not stored values: each read asks the singletons again, and adPreferences
     * builds a new AdPreferencesUseCase each time over the same preferences file.
     */
    private val remoteConfig get() = FirebaseRemoteConfig.getInstance()
    private val application get() = MyApplication.instance
    private val adPreferences get() = AdPreferencesUseCase(application)

    /**
     * Activities between onCreate and onDestroy; startedCount counts those between onStart and
     * onStop.
     */
    private var createdCount = 0
    private var startedCount = 0
    private var bannerWrapper: BannerWrapper? = null
    private var interstitialWrapper: InterstitialBaseWrapper? = null
    /**
     * At most one preloaded app-open ad, cleared when shown.
     */
    private var appOpenAd: AppOpenAd? = null
    private var appOpenLoading = false
    /**
     * True from the moment an interstitial or app-open ad shows until it is dismissed or fails to
     * show.
     */
    private var fullScreenAdShowing = false
    /**
     * Set once per process and not reset when owner changes, so the Amazon init runs only once.
     */
    private var networksInitialized = false
    /**
     * The application the counters and wrappers belong to.
     */
    private var owner: MyApplication? = null

    /**
     * valueMicros / 1_000_000.0 gives currency units; for example 12345 micros logs 0.012345.
     */
    internal val paidEventListener = AdsPaidEventListener { type, value ->
        FirebaseAnalytics.getInstance(application).logEvent("ad_impression", bundleOf(
            "ad_platform" to "AdMob", "ad_format" to type.name,
            "currency" to value.currencyCode, "value" to value.valueMicros / 1_000_000.0
        ))
    }

    /**
     * Shared by the interstitial wrapper and the app-open callback.
     */
    private val interstitialEvents = object : InterstitialEvents {
        override fun onInterstitialShown() {
            fullScreenAdShowing = true
        }

        override fun onInterstitialDismissed() {
            fullScreenAdShowing = false
        }
    }

    /** The networks of the native-ad rows, in the configured order. */
    val nativeAdsFactory: NativeAdsFactory
        get() {
            // Rebuilt on every read from the current remote config; bad JSON gives an empty list.
            val configurations = configurations(NATIVE_NETWORKS, Array<SimpleAdsConfiguration>::class.java)
            // The default order lists every configured nickname in JSON order;
            // currentNetworksOrder is then set from NATIVE_ORDER.
            return AdMobNativeAdsFactory(configurations, configurations.map { it.nickname })
                .apply { currentNetworksOrder = order(NATIVE_ORDER) }
        }

    /**
     * Unlike canShowAds, this ignores the consent state.
     */
    fun isAppOpenEnabled(): Boolean = appOpenParameters != null && AppSettingsManager.isFree()

    fun onCreate(activity: Activity) {
        if (owner !== application) {
            // The state belongs to one application instance (tests make a new one each time).
            owner = application
            // Drops the wrappers of the previous application along with the counters.
            destroyWrappers()
            createdCount = 0
            startedCount = 0
            appOpenAd = null
            appOpenLoading = false
            fullScreenAdShowing = false
        }
        // Counted even when ads cannot show, so onDestroy stays balanced.
        createdCount++
        if (!networksInitialized) {
            networksInitialized = true
            // The Amazon app id and slots are read from remote config only at this first call.
            AmazonAdsInitializer.init(
                application, application.adsConsent, remoteConfig.getString(AMAZON_APP_ID),
                remoteConfig.getString(AMAZON_BANNER_PREMIUM_SLOT), remoteConfig.getString(AMAZON_BANNER_SLOT),
                remoteConfig.getString(AMAZON_INTERSTITIAL_SLOT)
            )
        }
    }

    /** A non-null container gets the banner. */
    fun onStart(activity: Activity, bannerContainer: ViewGroup?) {
        // Counted before the ads check, so onStop stays balanced.
        startedCount++
        if (!canShowAds()) {
            // For paid users or while consent is pending, existing wrappers are destroyed, so ads
            // stop at the next start after an upgrade, and the container is hidden.
            destroyWrappers()
            bannerContainer?.visibility = View.GONE
            return
        }
        // Only an activity that passes a container starts the interstitial wrapper and the banner;
        // a start without one is only counted.
        if (bannerContainer != null) {
            interstitials().onStart(activity)
            // Created once, with onCreate right after construction, and reused by later activities
            // until destroyWrappers.
            val banner = bannerWrapper ?: createBannerWrapper().also { bannerWrapper = it; it.onCreate() }
            banner.onStart(activity, bannerContainer)
        }
    }

    fun onStop() {
        // The last stop (count back to 0) stops both wrappers without destroying them, so a loaded
        // interstitial survives a trip to the background; an extra onStop is clamped at 0.
        startedCount--
        if (startedCount <= 0) {
            startedCount = 0
            bannerWrapper?.onStop()
            interstitialWrapper?.onStop()
        }
    }

    fun onDestroy() {
        // The last destroy destroys the wrappers; the next onStart rebuilds them from the current
        // config.
        createdCount--
        if (createdCount <= 0) {
            createdCount = 0
            destroyWrappers()
        }
    }

    /** Shows an interstitial if one is loaded and the interval since the last full-screen ad has passed. */
    fun showInterstitial() {
        // Does nothing until an activity with a container has started, since the wrapper is made
        // only there.
        if (canShowAds()) interstitialWrapper?.showInterstitial()
    }

    fun preloadAppOpen() {
        val adUnitId = remoteConfig.getString(APP_OPEN_AD_UNIT)
        // At most one load in flight and one ad held; a blank ad unit means no app-open ad.
        if (!canShowAds() || adUnitId.isEmpty() || appOpenLoading || appOpenAd != null) return
        appOpenLoading = true
        AppOpenAd.load(application, adUnitId, adRequest(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                appOpenLoading = false
                appOpenAd = ad
                ad.onPaidEventListener = OnPaidEventListener { paidEventListener.onPaidEvent(PaidAdType.APP_OPEN, it.toDomain()) }
            }

            // appOpenAd stays null, so the next preloadAppOpen tries again.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                appOpenLoading = false
                Timber.d("onAdFailedToLoad app open: $adError")
            }
        })
    }

    /** True when an app-open ad was shown. */
    fun showAppOpen(activity: Activity, fromResume: Boolean): Boolean {
        val ad = appOpenAd
        // Refused while an interstitial or another app-open ad is on screen.
        if (!canShowAds() || ad == null || fullScreenAdShowing) return false
        // Cleared before showing, because each AppOpenAd shows once; the caller must preload
        // again.
        appOpenAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            // Reuses the interstitial events, so fullScreenAdShowing covers app-open ads too.
            override fun onAdShowedFullScreenContent() = interstitialEvents.onInterstitialShown()
            override fun onAdDismissedFullScreenContent() = interstitialEvents.onInterstitialDismissed()
            override fun onAdFailedToShowFullScreenContent(adError: AdError) = interstitialEvents.onInterstitialDismissed()
        }
        Timber.d("showing app open ad (fromResume=$fromResume)")
        ad.show(activity)
        // Moves the shared last-full-screen timestamp, so the interstitial interval counts from
        // this ad; this also creates the interstitial wrapper (not started) if none exists.
        interstitials().onAppOpenDisplayed()
        return true
    }

    /**
     * needsConsentForAdManager must be false as well as the user being free.
     */
    private fun canShowAds() = AppSettingsManager.isFree() && !application.adsConsent.needsConsentForAdManager()

    private fun mibeFenEnabled() = remoteConfig.getBoolean(MIBEFEN_ENABLED)

    private fun adRequest() = AdRequest.Builder().apply {
        // Only an explicit true adds the npa extra; null leaves the request personalised.
        if (application.adsConsent.legacyPersonalizedAdsDisabled() == true) addNetworkExtrasBundle(AdMobAdapter::class.java, bundleOf("npa" to "1"))
        AppLovinInitializer.muteAudio(this)
    }.build()

    /**
     * Any failure is logged and gives an empty list; a blank value makes fromJson return null, so
     * toList throws inside runCatching.
     */
    private fun <T> configurations(key: String, type: Class<Array<T>>): List<T> =
        runCatching { Gson().fromJson(remoteConfig.getString(key), type).toList() }
            .onFailure { Timber.w(it, "Bad ads configuration $key") }
            .getOrDefault(emptyList())

    /**
     * Example: " a, b,,c " gives [a, b, c]; a blank value gives an empty list.
     */
    private fun order(key: String) = remoteConfig.getString(key).split(',').map { it.trim() }.filter { it.isNotEmpty() }

    private fun createBannerWrapper(): BannerWrapper {
        val configurations = configurations(BANNER_NETWORKS, Array<BannerAdsConfiguration>::class.java)
        val factory = AdMobBannerFactory(configurations, configurations.map { it.nickname }, ::mibeFenEnabled)
        factory.currentNetworksOrder = order(BANNER_ORDER)
        val restart = BannerDynamicParameters {
            // Read on every call, so config changes apply without a rebuild: 30 gives 30000 ms,
            // and 0 or a negative value falls back to BannerWrapper.DEFAULT_RESTART_TIME_SECONDS.
            1000L * (remoteConfig.getLong(BANNER_RESTART_SECONDS).takeIf { it > 0 } ?: BannerWrapper.DEFAULT_RESTART_TIME_SECONDS.toLong())
        }
        return BannerWrapper("banner", factory, restart, application.adsConsent, paidEventListener)
    }

    private fun interstitials(): InterstitialBaseWrapper = interstitialWrapper ?: run {
        val configurations = configurations(INTERSTITIAL_NETWORKS, Array<InterstitialAdsConfiguration>::class.java)
        val factory = AdMobInterstitialFactory(configurations, configurations.map { it.nickname }, ::mibeFenEnabled)
        factory.currentNetworksOrder = order(INTERSTITIAL_ORDER)
        // Read on every call, with no fallback: 45 gives 45000 ms, and 0 means no wait between
        // full-screen ads.
        val interval = InterstitialDynamicParameters { 1000L * remoteConfig.getLong(INTERSTITIAL_INTERVAL_SECONDS) }
        InterstitialWrapper(factory, interval, application.adsConsent, adPreferences, paidEventListener, interstitialEvents)
            .also { interstitialWrapper = it; it.onCreate() }
    }

    /**
     * The wrappers are nulled so the next use rebuilds them from the current config.
     */
    private fun destroyWrappers() {
        bannerWrapper?.onDestroy()
        bannerWrapper = null
        interstitialWrapper?.onDestroy()
        interstitialWrapper = null
    }

    /**
     * Remote-config keys: the *_NETWORKS keys hold JSON arrays of configurations, the *_ORDER keys
     * comma lists of nicknames.
     */
    private const val BANNER_NETWORKS = "ADS_BANNER_NETWORKS"
    private const val BANNER_ORDER = "ADS_BANNER_ORDER"
    private const val BANNER_RESTART_SECONDS = "ADS_BANNER_RESTART_SECONDS"
    private const val INTERSTITIAL_NETWORKS = "ADS_INTERSTITIAL_NETWORKS"
    private const val INTERSTITIAL_ORDER = "ADS_INTERSTITIAL_ORDER"
    private const val INTERSTITIAL_INTERVAL_SECONDS = "ADS_INTERSTITIAL_INTERVAL_SECONDS"
    private const val NATIVE_NETWORKS = "ADS_NATIVE_NETWORKS"
    private const val NATIVE_ORDER = "ADS_NATIVE_ORDER"
    private const val APP_OPEN_AD_UNIT = "ADS_APP_OPEN_AD_UNIT"
    private const val APP_OPEN_SPLASH_AFTER_SESSION = "ADS_APP_OPEN_SPLASH_AFTER_SESSION"
    private const val APP_OPEN_RESUME_AFTER_SESSION = "ADS_APP_OPEN_RESUME_AFTER_SESSION"
    private const val MIBEFEN_ENABLED = "ADS_MIBEFEN_ENABLED"
    private const val AMAZON_APP_ID = "ADS_AMAZON_APP_ID"
    private const val AMAZON_BANNER_SLOT = "ADS_AMAZON_BANNER_SLOT"
    private const val AMAZON_BANNER_PREMIUM_SLOT = "ADS_AMAZON_BANNER_PREMIUM_SLOT"
    private const val AMAZON_INTERSTITIAL_SLOT = "ADS_AMAZON_INTERSTITIAL_SLOT"
}
