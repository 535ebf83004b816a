// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which can't be had
// here: AdView, AdRequest, AdSize, AdValue, the listeners and errors, and AdActivity, the screen on
// which full-screen ads show. There is no ad server: a request is answered on the main looper, with
// an ad only for the ad unit ids in MobileAds.filledAdUnits and with "no fill" (code 3) for every
// other one. filledAdUnits is the switch through which tests make a network fill or fail;
// production code never sets it, so outside tests every request answers no fill.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

object MobileAds {
    /** Ad unit ids the stand-in network fills. Set by tests only. */
    @JvmField
    val filledAdUnits: MutableSet<String> = mutableSetOf()

    internal fun request(adUnitId: String, onFill: () -> Unit, onNoFill: (LoadAdError) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            if (adUnitId in filledAdUnits) onFill() else onNoFill(LoadAdError(3, "No fill.", "com.google.android.gms.ads"))
        }
    }
}

class AdRequest private constructor(val networkExtras: Map<Class<*>, Bundle>) {
    fun getNetworkExtrasBundle(adapterClass: Class<*>): Bundle? = networkExtras[adapterClass]

    class Builder {
        private val extras = mutableMapOf<Class<*>, Bundle>()
        fun addNetworkExtrasBundle(adapterClass: Class<*>, networkExtras: Bundle): Builder = apply { extras[adapterClass] = networkExtras }
        fun build(): AdRequest = AdRequest(extras.toMap())
    }
}

class AdSize(val width: Int, val height: Int) {
    fun getWidthInPixels(context: Context): Int = (width * context.resources.displayMetrics.density).toInt()
    fun getHeightInPixels(context: Context): Int = (height * context.resources.displayMetrics.density).toInt()

    companion object {
        /** Anchored adaptive banner: the given width, 15% of the screen height, 50 to 90 dp. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize {
            val metrics = context.resources.displayMetrics
            val screenHeightDp = metrics.heightPixels / metrics.density
            return AdSize(width, (screenHeightDp * 0.15f).toInt().coerceIn(50, 90))
        }
    }
}

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long) {
    object PrecisionType {
        const val UNKNOWN = 0
        const val ESTIMATED = 1
        const val PUBLISHER_PROVIDED = 2
        const val PRECISE = 3
    }
}

open class AdError(val code: Int, val message: String, val domain: String) {
    override fun toString() = "{ Code: $code, Message: $message, Domain: $domain }"
}

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

/** A banner: its view fills the space it gets once loaded. */
class AdView(context: Context) : FrameLayout(context) {
    var adListener: AdListener? = null
    var adUnitId: String = ""
    var adSize: AdSize? = null
    var onPaidEventListener: OnPaidEventListener? = null
    private var destroyed = false

    fun loadAd(request: AdRequest) {
        MobileAds.request(adUnitId, { if (!destroyed) adListener?.onAdLoaded() }, { if (!destroyed) adListener?.onAdFailedToLoad(it) })
    }

    fun destroy() {
        destroyed = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = adSize ?: return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(resolveSize(size.getWidthInPixels(context), widthMeasureSpec), resolveSize(size.getHeightInPixels(context), heightMeasureSpec))
    }
}

/** Base of the stand-in's full-screen ads (interstitial, app open): they show on AdActivity. */
abstract class FullScreenAd(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    var onPaidEventListener: OnPaidEventListener? = null

    fun show(activity: Activity) {
        AdActivity.showing = this
        activity.startActivity(Intent(activity, AdActivity::class.java))
        fullScreenContentCallback?.onAdShowedFullScreenContent()
    }
}

/** The screen of a full-screen ad; closing it dismisses the ad. */
class AdActivity : Activity() {
    override fun onDestroy() {
        super.onDestroy()
        AdActivity.showing?.fullScreenContentCallback?.onAdDismissedFullScreenContent()
        showing = null
    }

    companion object {
        internal var showing: FullScreenAd? = null
    }
}
