/*
 * Builds interstitials by nickname for the interstitial waterfall. createInterstitial looks up the
 * configuration and wraps ADMOB ones in an AdMobInterstitial, passing enableMibeFen on as a
 * function.
 */
package com.garlano.coreprovider.ads.interstitials.factory

import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.interstitials.AdMobInterstitial
import com.garlano.coreprovider.ads.interstitials.InterstitialBase

internal class AdMobInterstitialFactory(
    configurations: List<InterstitialAdsConfiguration>,
    defaultNetworksOrder: List<String>,
    private val enableMibeFen: () -> Boolean
) : InterstitialFactory(configurations, defaultNetworksOrder) {

    override fun createInterstitial(nickname: String): InterstitialBase {
        // Exact match and the first one wins; an unknown nickname throws IllegalArgumentException,
        // which InterstitialWrapper catches to try the next network.
        val configuration = configurations.firstOrNull { it.nickname == nickname }
            ?: throw IllegalArgumentException("No interstitial network '$nickname'")
        // Any other SDK goes to throwNotSupported.
        return if (configuration.adSdk == AdSdkNetwork.ADMOB) AdMobInterstitial(configuration, enableMibeFen) else throwNotSupported(configuration)
    }
}
