package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/** One network's interstitial: loads once, then shows once. */
interface InterstitialBase {
    fun destroy()
    fun load(activity: Activity, cacheEnabled: Boolean?, listener: InterstitialListener, paidEventListener: AdsPaidEventListener, postfix: String)

    /** False when no ad is loaded. */
    fun show(activity: Activity): Boolean
}

interface InterstitialListener {
    fun onLoadSuccess()
    fun onLoadError()
    fun onShown()

    /** The ad was closed, or could not show. */
    fun onDismissed()
}

class InterstitialFullScreenCallback(private val listener: InterstitialListener) : FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() = listener.onShown()
    override fun onAdDismissedFullScreenContent() = listener.onDismissed()
    override fun onAdFailedToShowFullScreenContent(adError: AdError) = listener.onDismissed()
}

fun interface InterstitialDynamicParameters {
    /** Least time between two full-screen ads. */
    fun getIntervalMillis(): Long
}
