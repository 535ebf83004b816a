// Stand-in for Google Mobile Ads' app-open ad (see com.google.android.gms.ads.MobileAds): load
// answers through the stand-in network, show opens AdActivity.
package com.google.android.gms.ads.appopen

import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.MobileAds

class AppOpenAd private constructor(adUnitId: String) : FullScreenAd(adUnitId) {
    abstract class AppOpenAdLoadCallback : AdLoadCallback<AppOpenAd>()

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) {
            MobileAds.request(adUnitId, { callback.onAdLoaded(AppOpenAd(adUnitId)) }, callback::onAdFailedToLoad)
        }
    }
}
