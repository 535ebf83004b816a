// Stand-in for Google Mobile Ads' AdLoader (see MobileAds): native ads answer through the stand-in network.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd

class AdLoader private constructor(private val adUnitId: String, private val onLoaded: NativeAd.OnNativeAdLoadedListener?, private val listener: AdListener?) {
    fun loadAd(request: AdRequest) {
        MobileAds.request(adUnitId, { onLoaded?.onNativeAdLoaded(NativeAd()); listener?.onAdLoaded() }, { listener?.onAdFailedToLoad(it) })
    }

    /**
     * The context is ignored here; the real builder keeps it to load ads.
     */
    class Builder(context: Context, private val adUnitId: String) {
        private var onLoaded: NativeAd.OnNativeAdLoadedListener? = null
        private var listener: AdListener? = null
        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener): Builder = apply { onLoaded = listener }
        fun withAdListener(listener: AdListener): Builder = apply { this.listener = listener }
        fun build(): AdLoader = AdLoader(adUnitId, onLoaded, listener)
    }
}
