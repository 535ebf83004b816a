/*
 * Prefers the tab's custom playables. If there are none, it falls back to up to 1000 top stations,
 * with duplicates removed and first-seen order kept.
 */
package com.tordato.countryradios.screens.home.tabitem

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

internal suspend fun HomeTabItemViewModel.loadPopularRadios(): List<Any> = coroutineScope {
    val custom = loadCustomPlayables()
    ensureActive()
    if (custom.isEmpty()) {
        val stations = contentRepository.getTopStations(1000)
        stations.distinct()
    } else {
        custom
    }
}
