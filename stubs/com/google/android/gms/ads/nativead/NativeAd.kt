// Stand-in for Google Mobile Ads' native ads (see com.google.android.gms.ads.MobileAds): AdLoader
// answers through the stand-in network. Its ads carry no creative (no server): the texts are null.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnPaidEventListener

class NativeAd internal constructor() {
    val headline: String? = null
    val body: String? = null
    val callToAction: String? = null

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {}

    fun destroy() {}

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}

class NativeAdView(context: Context) : FrameLayout(context) {
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    private var nativeAd: NativeAd? = null

    fun setNativeAd(ad: NativeAd) {
        nativeAd = ad
    }
}

class AdLoader private constructor(private val adUnitId: String, private val onLoaded: NativeAd.OnNativeAdLoadedListener?, private val listener: AdListener?) {
    fun loadAd(request: AdRequest) {
        MobileAds.request(adUnitId, { onLoaded?.onNativeAdLoaded(NativeAd()); listener?.onAdLoaded() }, { listener?.onAdFailedToLoad(it) })
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var onLoaded: NativeAd.OnNativeAdLoadedListener? = null
        private var listener: AdListener? = null
        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener): Builder = apply { onLoaded = listener }
        fun withAdListener(listener: AdListener): Builder = apply { this.listener = listener }
        fun build(): AdLoader = AdLoader(adUnitId, onLoaded, listener)
    }
}
