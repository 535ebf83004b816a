package com.garlano.coreprovider.ads.natives.factory

import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.natives.NativeAdRequest

/**
 * Base for factories that build native ad requests from the network configurations and keep a
 * network order limited to configured nicknames.
 */
abstract class NativeAdsFactory(
    val configurations: List<SimpleAdsConfiguration>,
    val defaultNetworksOrder: List<String>) {

    init {
        // Looks up each default network in the configurations; the result is not used
        defaultNetworksOrder.forEach { networkKey -> configurations.any { it.nickname == networkKey } }
    }

    /**
     * Starts as the unfiltered default order. Every later assignment is filtered through
     * validateNetworksOrder.
     */
    var currentNetworksOrder: List<String> = defaultNetworksOrder
        set(value) {
            field = validateNetworksOrder(value)
        }

    /**
     * With configured nicknames "a" and "b", setting ["c", "a", "a"] gives ["a", "a"] (duplicates
     * stay), and setting ["c"] or [] gives the default order.
     */
    private fun validateNetworksOrder(newOrder: List<String>) : List<String> {

        // if networksOrder is empty we apply the default one
        if (newOrder.isEmpty()) {
            return defaultNetworksOrder
        }

        // otherwise we remove all unidentified networks nicknames from it
        val validOrder = newOrder.filter { networkKey -> configurations.any { it.nickname == networkKey } }

        // finally (if everything was removed) we return the default
        return if (validOrder.isEmpty()) defaultNetworksOrder else validOrder
    }

    @Throws(IllegalArgumentException::class)
    abstract fun createNative(nickname: String): NativeAdRequest

    /**
     * Returning Nothing lets callers use this as an expression, such as an else branch inside
     * createNative.
     */
    fun SimpleAdsConfiguration.throwNotSupported(): Nothing =
            throw IllegalArgumentException("Network '${nickname}' with type=$adSdk isn't supported by this factory")
}
