/*
 * Builds banners by nickname for the banner waterfall. createBanner finds the matching
 * configuration and wraps it in an AdMobBanner. The enableMibeFen callback is passed on as a
 * function, not as a value fixed at construction.
 */
package com.garlano.coreprovider.ads.banners.factory

import com.garlano.coreprovider.ads.banners.AdMobBanner
import com.garlano.coreprovider.ads.banners.BannerBase
import com.garlano.coreprovider.ads.banners.BannerListener
import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration

class AdMobBannerFactory(
    configurations: List<BannerAdsConfiguration>,
    defaultNetworksOrder: List<String>,
    private val enableMibeFen: () -> Boolean
) : BannerFactory(configurations, defaultNetworksOrder) {

    override fun createBanner(adUnitId: String, bannerListener: BannerListener): BannerBase {
        // The nickname must match exactly and the first match wins. An unknown nickname throws
        // IllegalArgumentException, so a caller walking a networks order can catch it and skip to
        // the next entry.
        val configuration = configurations.firstOrNull { it.nickname == adUnitId }
            ?: throw IllegalArgumentException("No banner network '$adUnitId'")
        // Configurations for any SDK other than ADMOB go to throwNotSupported.
        return if (configuration.adSdk == AdSdkNetwork.ADMOB) AdMobBanner(configuration, enableMibeFen) else throwNotSupported(configuration)
    }
}
