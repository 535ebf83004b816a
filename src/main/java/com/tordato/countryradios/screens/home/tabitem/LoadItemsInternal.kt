/*
 * Sends COUNTRY_TOP and REGIONAL_APP_COUNTRY_TOP to popular radios, and every other tab type to
 * custom playables.
 */
package com.tordato.countryradios.screens.home.tabitem

internal suspend fun HomeTabItemViewModel.loadItemsInternal(tabType: String): List<Any> {
    return when (tabType) {
        "COUNTRY_TOP", "REGIONAL_APP_COUNTRY_TOP" -> loadPopularRadios()
        else -> loadCustomPlayables()
    }
}
