// Stand-in for the MibeFen engine's AdMob interstitial handle (see com.mibefen.sdk.engine.MibeFen).
package com.mibefen.sdk.engine.mediators.admob.interstitial

import com.mibefen.sdk.engine.AdStateResult

class AHAdMobInterstitialAd {
    internal var state: AdStateResult = AdStateResult.UNKNOWN
}
