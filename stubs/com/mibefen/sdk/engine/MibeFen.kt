// Stand-in for the MibeFen ad-verification engine (com.mibefen.sdk.engine), which can't be had
// here: it keeps the banner views and interstitials that the app registers and passes their load
// results on. Its blocking rules come from its own server, which isn't here, so no rule blocks an
// ad: a loaded interstitial's state is ALLOWED.
package com.mibefen.sdk.engine

import android.view.View
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.mibefen.sdk.engine.listeners.AHListener
import com.mibefen.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd

enum class AdSdk { ADMOB }

enum class AdBlockReason { TIME_LIMIT }

enum class AdStateResult { UNKNOWN, ALLOWED, BLOCKED }

object MibeFen {
    private val bannerViews = mutableMapOf<View, AHListener>()
    private val interstitials = mutableMapOf<AHAdMobInterstitialAd, AHListener>()

    @JvmStatic
    fun addBannerView(adSdk: AdSdk, view: View, listener: AHListener) {
        bannerViews[view] = listener
    }

    @JvmStatic
    fun removeBannerView(view: View) {
        bannerViews.remove(view)
    }

    @JvmStatic
    fun addInterstitial(adSdk: AdSdk, ad: AHAdMobInterstitialAd, callback: InterstitialAdLoadCallback, listener: AHListener): InterstitialAdLoadCallback {
        interstitials[ad] = listener
        ad.state = AdStateResult.UNKNOWN
        return object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitial: InterstitialAd) {
                ad.state = AdStateResult.ALLOWED
                callback.onAdLoaded(interstitial)
            }

            override fun onAdFailedToLoad(adError: LoadAdError) = callback.onAdFailedToLoad(adError)
        }
    }

    @JvmStatic
    fun removeInterstitial(ad: AHAdMobInterstitialAd) {
        interstitials.remove(ad)
    }

    @JvmStatic
    fun getInterstitialState(ad: AHAdMobInterstitialAd): AdStateResult = ad.state
}
