package com.garlano.coreprovider.ads.banners

import android.app.Activity
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.google.android.gms.ads.AdSize

/** Anchored adaptive size for the full width of the activity's screen. */
fun calculateAdaptiveBannerSize(activity: Activity): AdSize {
    val metrics = activity.resources.displayMetrics
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (metrics.widthPixels / metrics.density).toInt())
}

fun BannerAdsConfiguration.CustomSize.toAdmob(): AdSize = AdSize(width, height)
