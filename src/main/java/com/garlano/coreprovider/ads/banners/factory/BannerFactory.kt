/*
 * Base for banner factories: holds the banner network configurations and an order of network
 * nicknames, and leaves building a banner to subclasses. Every assignment to currentNetworksOrder
 * is filtered against the configured nicknames.
 */
package com.garlano.coreprovider.ads.banners.factory

import com.garlano.coreprovider.ads.banners.BannerBase
import com.garlano.coreprovider.ads.banners.BannerListener
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration

abstract class BannerFactory(
    val configurations: List<BannerAdsConfiguration>,
    val defaultNetworksOrder: List<String>
) {
    /**
     * Starts as the default list without validation, because an initializer skips the setter. For
     * example, with nicknames a and b, assigning [c, a] stores [a], while assigning [c] stores the
     * default.
     */
    var currentNetworksOrder: List<String> = defaultNetworksOrder
        set(value) {
            field = validateNetworksOrder(value) ?: defaultNetworksOrder
        }

    init {
        for (definedId in defaultNetworksOrder) {
            configurations.any { configuration ->
                configuration.nickname == definedId
            }
        }
    }

    @Throws(IllegalArgumentException::class)
    abstract fun createBanner(adUnitId: String, bannerListener: BannerListener): BannerBase

    // Keeps only the tags that have a configuration; null when none of them do.
    private fun validateNetworksOrder(newOrder: List<String>): List<String>? {
        if (newOrder.isEmpty()) {
            return defaultNetworksOrder
        }

        // Stays null until a tag matches, so null means nothing matched. The order and any
        // duplicates from newOrder are kept.
        var atLeastOne: MutableList<String>? = null
        for (newOrderTag in newOrder) {
            if (configurations.any { configuration -> configuration.nickname == newOrderTag }) {
                if (atLeastOne == null) atLeastOne = mutableListOf()
                atLeastOne.add(newOrderTag)
            }
        }
        return atLeastOne
    }

    /**
     * Typed Nothing, so a call can stand as an expression of any type.
     */
    fun throwNotSupported(configuration: BannerAdsConfiguration): Nothing =
        throw IllegalArgumentException(
            "Network '${configuration.nickname}' with type=${configuration.adSdk} isn't supported by this factory"
        )
}
