package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.view.View
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener

/** One network's banner: loads once, then offers its view. */
interface BannerBase {
    fun destroy()
    fun getBanner(): View?
    fun getNickname(): String
    fun load(context: Activity, isConsentEnabled: Boolean?, listener: BannerListener, paidEventListener: AdsPaidEventListener)
}

interface BannerListener {
    fun onLoadSuccess()
    fun onLoadError()
}

fun interface BannerDynamicParameters {
    /** Period after which the waterfall is reset and the banner reloaded. */
    fun getRestartTimeMillis(): Long
}
