package com.garlano.coreprovider.ads.interstitials.factory

import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.interstitials.InterstitialBase

/**
 * Abstract factory for [InterstitialBase] objects, based on a nickname of
 * the [InterstitialAdsConfiguration]
 */
internal abstract class InterstitialFactory(
    val configurations: List<InterstitialAdsConfiguration>,
    val defaultNetworksOrder: List<String>,
) {

    init {
        defaultNetworksOrder.forEach { networkNickname ->
            // The lookup result is not acted upon
            val configurationFound = configurations.any { it.nickname == networkNickname }
        }
    }

    /**
     * Only assignments pass through validation; the initial default order is kept as given.
     */
    var currentNetworksOrder: List<String> = defaultNetworksOrder
        set(value) {
            field = validateNetworksOrder(value)
        }

    /**
     * Unknown nicknames are dropped; if none remain, the defaults are used. Example:
     * configurations [a, b] turn order [c, b, a] into [b, a], and order [c] into
     * defaultNetworksOrder.
     */
    private fun validateNetworksOrder(newOrder: List<String>): List<String> {
        if (newOrder.isEmpty()) return defaultNetworksOrder

        return newOrder
            .filter { configurations.any { configuration -> configuration.nickname == it } }
            .ifEmpty { return defaultNetworksOrder }
    }

    /**
     * Main entry point of the abstract factory. This method should be implemented using a
     * subclass of InterstitialFactory
     *
     * @param nickname nickname of the [InterstitialAdsConfiguration]
     * @return [InterstitialBase] built according to the provided [nickname]
     */
    @Throws(IllegalArgumentException::class)
    abstract fun createInterstitial(nickname: String): InterstitialBase

    /**
     * Returning Nothing lets subclasses use this as a branch value in a when expression.
     */
    fun throwNotSupported(configuration: InterstitialAdsConfiguration): Nothing =
        throw IllegalArgumentException("Network '${configuration.nickname}' with type=${configuration.adSdk} isn't supported by this factory")

}
