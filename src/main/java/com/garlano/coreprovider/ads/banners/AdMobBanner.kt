/*
 * Wraps one Google Mobile Ads AdView as a BannerBase. load creates the view and sizes it from the
 * configuration or an adaptive size. It wires the load and paid-event callbacks, builds a request
 * with optional non-personalized and Amazon slot extras, optionally registers the view with
 * MibeFen, and posts the actual loadAd to the main thread. The view is kept in bannerView for
 * getBanner. The flag stored during load tells destroy whether to unregister the view before
 * tearing it down on the main looper.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.os.bundleOf
import com.amazon.admob_adapter.APSAdMobCustomEvent
import com.amazon.device.ads.DTBAdUtil
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.networks.applovin.AppLovinInitializer
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHListener
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.toDomain
import com.reklamup.ads.admob.AdmobCustomEventBanner
import kotlin.properties.Delegates
import net.premiumads.sdk.admob.PremiumBannerAd
import timber.log.Timber

class AdMobBanner(private val configuration: BannerAdsConfiguration,
                  private val enableMibeFen: () -> Boolean
) : BannerBase {
    private var bannerView: AdView? = null
    /**
     * Assigned from enableMibeFen() on each load; Delegates.notNull makes any read before the
     * first load throw IllegalStateException, so destroy depends on load having run.
     */
    private var latestEnableMibeFen: Boolean by Delegates.notNull()
    /**
     * One listener instance is shared by every view this object registers with MibeFen, and it
     * only forwards to the companion's logging onAdBlocked.
     */
    private val ahListener: AHListener = AHListener { value, adUnit, adFormat, blockReasons ->
        onAdBlocked(value, adUnit, adFormat, blockReasons)
    }

    /**
     * Maps AdMob outcomes onto the BannerListener: a failure is logged and reported as
     * onLoadError, a successful load as onLoadSuccess, and no other AdListener callbacks are
     * forwarded.
     */
    private fun buildListener(listener: BannerListener): AdListener {
        return object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Timber.d("onAdFailedToLoad banner: $adError")
                listener.onLoadError()
            }

            override fun onAdLoaded() {
                listener.onLoadSuccess()
            }
        }
    }

    override fun destroy() {
        // Uses the flag captured at load time rather than calling enableMibeFen() again, so only
        // a view that was registered gets removed.
        if (latestEnableMibeFen) {
            bannerView?.also {
                MibeFen.removeBannerView(it)
            }
        }
        // Teardown runs in a task posted to the main looper so the AdView is destroyed on the UI
        // thread; the field is read when the task runs, not when destroy is called.
        Handler(Looper.getMainLooper()).post {
            bannerView?.destroy()
            bannerView = null
        }
    }

    override fun getBanner(): View? = bannerView

    override fun getNickname(): String = configuration.nickname

    override fun load(
        context: Activity, isConsentEnabled: Boolean?,
        listener: BannerListener,
        paidEventListener: AdsPaidEventListener
    ) {

        // Every load builds a new AdView and then overwrites the field below, so the caller
        // destroys any earlier view before loading again.
        val bannerView = AdView(context)
        bannerView.adListener = buildListener(listener)
        bannerView.adUnitId = configuration.adUnitId
        // A configured customSize takes priority; only when it is null is an adaptive size
        // computed from the activity.
        bannerView.adSize = configuration.customSize?.toAdmob()
            ?: calculateAdaptiveBannerSize(context)

        bannerView.onPaidEventListener = OnPaidEventListener {
            paidEventListener.onPaidEvent(PaidAdType.BANNER, it.toDomain())
        }
        this.bannerView = bannerView

        val adRequestBuilder = AdRequest.Builder()

        // Non-personalized ads for the AdMob adapter and the custom adapters
        if (isConsentEnabled == true) {
            val extras = bundleOf("npa" to "1")
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            adRequestBuilder.addNetworkExtrasBundle(AdmobCustomEventBanner::class.java, extras)
            adRequestBuilder.addNetworkExtrasBundle(PremiumBannerAd::class.java, extras)
        }

        // AMAZON
        val slotId = configuration.amazonSlotGroupId
        // Null or empty slot ids skip the Amazon bundle entirely, so no APSAdMobCustomEvent extras
        // are attached.
        if (!slotId.isNullOrEmpty()) {
            val bundle = DTBAdUtil.createAdMobBannerRequestBundle(slotId)
            adRequestBuilder.addNetworkExtrasBundle(APSAdMobCustomEvent::class.java, bundle)
        }

        // audio settings
        AppLovinInitializer.muteAudio(adRequestBuilder)

        latestEnableMibeFen = enableMibeFen()
        // Registration happens before loadAd is posted, so the view is already registered when its
        // request starts.
        if (latestEnableMibeFen) {
            MibeFen.addBannerView(AdSdk.ADMOB, bannerView, ahListener)
        }

        // Post on UI thread to start loading
        Handler(Looper.getMainLooper()).post {
            // The request is built inside the posted task, after all extras above have been added,
            // and loaded into whatever view the field holds at that moment.
            this.bannerView!!.loadAd(adRequestBuilder.build())
        }
    }

    private companion object {
        /**
         * Logs the blocked ad unit and the comma-joined block reasons; a null reason array is
         * written as null.
         */
        private fun onAdBlocked(value: Any?, adUnit: String?, adFormat: AdFormat?, blockReasons: Array<out AdBlockReason>?) {
            Timber.d("MibeFen - onAdBlocked for: $adUnit, reason: ${blockReasons?.joinToString()}")
        }
    }
}
