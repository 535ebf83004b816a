/*
 * A FrameLayout that loads a single native ad and shows it. startLoading begins with the first
 * network in the factory's order. load moves on to the next network when the factory cannot build
 * a request or the request fails. On the first success, show builds a NativeAdView with headline,
 * body and call-to-action views. The nativeAd, loading and destroyed fields hold the state these
 * steps share, and canReload reads them to block a second load while one is running or an ad is
 * shown.
 */
package com.garlano.ituner.ad.natives

import android.content.Context
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.garlano.coreprovider.ads.natives.factory.NativeAdsFactory
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.AdManager
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * A native-ad row's view: loads one ad through the factory's networks in order (the next one
 * when one fails) and shows it.
 */
class AdvancedNativeAd @JvmOverloads constructor(
    context: Context,
    private val factory: NativeAdsFactory = AdManager.nativeAdsFactory
) : FrameLayout(context) {

    private var nativeAd: NativeAd? = null
    private var loading = false
    private var destroyed = false

    /** True while there is no ad and none is loading. */
    fun canReload(): Boolean = !destroyed && !loading && nativeAd == null

    fun startLoading() {
        if (canReload()) load(0)
    }

    fun onDestroy() {
        // destroyed is set first, so a load still in flight destroys its ad when it arrives
        // instead of showing it.
        destroyed = true
        nativeAd?.destroy()
        nativeAd = null
        removeAllViews()
    }

    private fun load(index: Int) {
        val order = factory.currentNetworksOrder
        // loading stays true across the whole chain of retries. It turns false when the order runs
        // out or the view is destroyed. For example, with two networks, index 2 ends the chain
        // with no ad, and canReload then allows another try.
        loading = !destroyed && index < order.size
        if (!loading) return
        val request = try {
            factory.createNative(order[index])
        } catch (e: IllegalArgumentException) {
            // A network the factory rejects is skipped the same way as one whose load fails.
            load(index + 1)
            return
        }
        // currentNetworksOrder is read again on each retry, so each index refers to the order as
        // it is at that moment.
        request.load(context, MyApplication.instance.adsConsent.legacyPersonalizedAdsDisabled(), AdManager.paidEventListener,
            onLoaded = { ad ->
                loading = false
                if (destroyed) ad.destroy() else show(ad)
            },
            onError = { load(index + 1) })
    }

    private fun show(ad: NativeAd) {
        // Holding the ad keeps canReload false until onDestroy.
        nativeAd = ad
        val adView = NativeAdView(context)
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        adView.headlineView = TextView(context).apply { text = ad.headline }.also(content::addView)
        adView.bodyView = TextView(context).apply { text = ad.body }.also(content::addView)
        adView.callToActionView = Button(context).apply { text = ad.callToAction }.also(content::addView)
        adView.addView(content)
        // The asset views are assigned before setNativeAd, so the ad is bound to views that
        // already exist.
        adView.setNativeAd(ad)
        // Any earlier content is cleared, so the frame holds only this ad view.
        removeAllViews()
        addView(adView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
