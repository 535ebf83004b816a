/*
 * Exposes an AdMob AdSize's width and height in dp, and in pixels through a Context, without
 * handing out the AdSize itself.
 */
package com.garlano.coreprovider.ads.banners

import android.content.Context
import com.google.android.gms.ads.AdSize

data class AdaptiveBannerSize(private val adSize: AdSize) {
    val heightDp: Int get() = adSize.height
    fun getHeightInPixels(context: Context): Int = adSize.getHeightInPixels(context)

    val widthDp: Int get() = adSize.width
    fun getWidthInPixels(context: Context): Int = adSize.getWidthInPixels(context)

}
