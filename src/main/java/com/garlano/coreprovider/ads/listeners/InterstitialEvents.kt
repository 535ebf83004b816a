package com.garlano.coreprovider.ads.listeners

/** Tells the app when an interstitial covers the screen and when it is gone. */
interface InterstitialEvents {
    fun onInterstitialShown()
    fun onInterstitialDismissed()
}
