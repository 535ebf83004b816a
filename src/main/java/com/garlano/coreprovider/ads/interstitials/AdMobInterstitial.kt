/*
 * Loads and shows one Google Mobile Ads interstitial for the configured ad unit, with optional
 * MibeFen screening. load checks the ad unit, builds the request with the consent and Amazon
 * extras, then posts to the main looper. The posted block reads the MibeFen switch, starts a
 * performance trace and calls InterstitialAd.load with a callback, wrapped by MibeFen when
 * enabled. On success the callback stops the trace, stores the ad with its paid-event and
 * full-screen callbacks, then tells the listener. show only works after that, and destroy clears
 * the stored ad.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.core.os.bundleOf
import com.amazon.admob_adapter.APSAdMobCustomEvent
import com.amazon.device.ads.DTBAdUtil
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.networks.applovin.AppLovinInitializer
import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.AdStateResult
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.listeners.AHListener
import com.mibefen.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.toDomain
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.reklamup.ads.admob.AdmobCustomEventInterstitial
import kotlin.properties.Delegates
import net.premiumads.sdk.admob.PremiumInterstitialAd
import timber.log.Timber

internal class AdMobInterstitial(
    private val configuration : InterstitialAdsConfiguration,
    private val enableMibeFen: () -> Boolean
) : InterstitialBase {

    /**
     * Read from the configuration on each access; it is used in logs, the trace name and toString.
     */
    private val nickname: String
        get() = configuration.nickname

    /**
     * Set only by a successful, unblocked load; null until then and after destroy.
     */
    private var interstitial : com.google.android.gms.ads.interstitial.InterstitialAd? = null
    /**
     * Reading this before the posted block in load has set it throws IllegalStateException. It
     * holds the MibeFen choice of the latest load, which the trace name and onAdLoaded both use.
     */
    private var latestEnableMibeFen by Delegates.notNull<Boolean>()

    /**
     * Example: nickname "home", postfix "splash", MibeFen on gives
     * "INTERSTITIAL_SUCCESS_home_splash_MIBEFEN". If the trace cannot start, this returns null
     * and loading goes on untimed.
     */
    private fun beginSuccessTrace(postfix: String): Trace? {
        val tracingName = buildString {
            append("INTERSTITIAL_SUCCESS_")
            append(nickname)
            if (postfix.isNotEmpty()) {
                append("_")
                append(postfix)
            }
            if (latestEnableMibeFen)
                append("_MIBEFEN")
        }
        return runCatching {
            FirebasePerformance.startTrace(tracingName)
        }.getOrNull()
    }

    private val ahInterstitial = AHAdMobInterstitialAd()
    /**
     * Only logs blocked ads; it is given to MibeFen.addInterstitial and never reports to the
     * InterstitialListener itself.
     */
    private val ahListener = AHListener { _: Any?, adUnitId: String?, _: AdFormat?, adBlockReasons: Array<AdBlockReason>? ->
        Timber.d("MibeFen - onAdBlocked for: $adUnitId, reason: ${adBlockReasons?.joinToString()}")
    }

    private fun buildCallback(
        listener: InterstitialListener,
        paidEventListener: AdsPaidEventListener,
        successTrace: Trace?
    ) = object : InterstitialAdLoadCallback() {

        override fun onAdFailedToLoad(error: LoadAdError) {
            Timber.d("onAdFailedToLoad interstitial ($nickname): ${error.code} ${error.message}")
            listener.onLoadError()
        }

        override fun onAdLoaded(ad: com.google.android.gms.ads.interstitial.InterstitialAd) {

            // A BLOCKED state turns a successful network load into onLoadError, so the ad is not
            // stored, show keeps returning false and the trace is left running.
            if (latestEnableMibeFen) {
                val result = MibeFen.getInterstitialState(ahInterstitial)
                Timber.d("onAdLoaded() for $nickname, MibeFen STATE => $result")
                if (result == AdStateResult.BLOCKED) {
                    listener.onLoadError()
                    return
                }
            }

            Timber.d("onAdLoaded(), interstitial ready (name=$nickname)")
            // Wrapped so that a failure while stopping the trace cannot keep the ad from being
            // stored or the listener from hearing of success.
            runCatching {
                successTrace?.stop()
            }
            // The ad is stored, with its callback, before onLoadSuccess so that the listener can
            // call show right away.
            interstitial = ad.also {
                it.onPaidEventListener = OnPaidEventListener { adValue ->
                    paidEventListener.onPaidEvent(PaidAdType.INTERSTITIAL, adValue.toDomain())
                }
            }
            // InterstitialFullScreenCallback gets the same listener, so show-time events reach
            // whoever asked for the load.
            ad.fullScreenContentCallback = InterstitialFullScreenCallback(listener)
            listener.onLoadSuccess()
        }
    }

    /**
     * Unregisters the MibeFen wrapper that load registers when MibeFen is enabled.
     */
    override fun destroy() {
        interstitial = null
        MibeFen.removeInterstitial(ahInterstitial)
    }

    override fun load(
        activity: Activity,
        cacheEnabled: Boolean?,
        listener: InterstitialListener,
        paidEventListener: AdsPaidEventListener,
        postfix: String
    ) {
        // An empty ad unit fails at once and synchronously, before any request, trace or MibeFen
        // registration.
        if (configuration.adUnitId.isEmpty()) {
            listener.onLoadError()
            return
        }

        val adRequestBuilder = AdRequest.Builder().apply {
            // Request non-personalized ads
            cacheEnabled?.takeIf { it }?.let {
                val extras = bundleOf(
                    "npa" to "1"
                )
                addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                addNetworkExtrasBundle(AdmobCustomEventInterstitial::class.java, extras)
                addNetworkExtrasBundle(PremiumInterstitialAd::class.java, extras)
            }

            with(configuration) {
                // Amazon extras are added only for a non-null, non-empty slot id.
                amazonSlotId?.takeIf { it.isNotEmpty() }?.let {
                    addNetworkExtrasBundle(
                        APSAdMobCustomEvent::class.java,
                        DTBAdUtil.createAdMobInterstitialRequestBundle(it)
                    )
                }
            }

            // Called on the builder, so the AppLovin mute setting is part of every request this
            // class sends.
            AppLovinInitializer.muteAudio(this)
        }


        // The request is built on the caller's thread, but the switch, trace and load run later on
        // the main thread. load therefore returns before any listener call.
        Handler(Looper.getMainLooper()).post {
            try {
                // Read anew on each load, so one instance can switch between the MibeFen and plain
                // paths from one load to the next.
                latestEnableMibeFen = enableMibeFen.invoke()

                val trace = beginSuccessTrace(postfix)
                val callback = buildCallback(listener, paidEventListener, trace)
                // With MibeFen enabled, its returned callback is passed to load in place of the
                // plain one.
                val interstitialCallback =
                    if (latestEnableMibeFen) {
                        MibeFen.addInterstitial(
                            AdSdk.ADMOB,
                            ahInterstitial,
                            callback,
                            ahListener,
                        )
                    } else {
                        null
                    }
                com.google.android.gms.ads.interstitial.InterstitialAd.load(
                    activity,
                    configuration.adUnitId,
                    adRequestBuilder.build(),
                    interstitialCallback ?: callback,
                )
            } catch (exception: RuntimeException) {
                Timber.w(exception, "Unexpected error while loading AdMob interstitial")
                listener.onLoadError()
            }
        }
    }

    /**
     * Returns false when no ad is stored. The stored ad is not cleared here, so a second call
     * reaches the same InterstitialAd.
     */
    override fun show(activity: Activity) = interstitial?.run {
        show(activity)
        true
    } ?: false

    override fun toString() = "AdMob($nickname)"
}
