/*
 * Builds the recommended list from the home tab whose isDiscover is true, keeping at most maxItems
 * entries in the tab's order. Radio entries are looked up together in one call to the content
 * repository, and podcast entries are turned into Podcast objects directly from the tab data.
 * Radio ids the lookup does not return are dropped, so the list can be shorter than maxItems.
 * invoke returns null when there is no discover tab and an empty list when the tab has no items.
 */
package com.garlano.ituner.usecases.playables

import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTabInfo
import com.garlano.ituner.repositories.hometabs.HomeTabPlayableInfo
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

class GetRecommendedItemsUseCase(
    private val homeTabsRepository: HomeTabsRepository,
    private val contentRepository: CountryContentRepository
) {
    companion object {
        const val DEFAULT_MAX_ITEMS: Int = 25
    }

    private suspend fun getItems(
        homeTab: HomeTabInfo,
        maxItems: Int
    ): List<UserSelectable> = coroutineScope {
        // A tab with 40 items and maxItems 25 keeps its first 25 items, and a maxItems of 0 gives
        // an empty result.
        val items: List<HomeTabPlayableInfo> = homeTab.items.take(maxItems)
        var places: List<UserSelectable> = emptyList()

        // if items exist, resolve them
        if (items.isNotEmpty()) {
            // Fetch station information
            val radioInfoItems: MutableList<HomeTabPlayableInfo.RadioData> = ArrayList()
            // Radio ids are gathered first so that every station is fetched in a single repository
            // call.
            for (i in items) {
                if (i is HomeTabPlayableInfo.RadioData) {
                    radioInfoItems.add(i)
                }
            }
            val radioInfoIds: MutableList<Long> = ArrayList(radioInfoItems.size)
            for (stationInfoItem in radioInfoItems) {
                radioInfoIds.add(stationInfoItem.radioId)
            }
            ensureActive()
            val stations: MutableMap<Long, Radio> = contentRepository.getStationsWithIds(radioInfoIds)
            places = ArrayList()
            for (item in items) {
                if (item is HomeTabPlayableInfo.RadioData) {
                    // Ids that are missing from the returned map are skipped.
                    stations[item.radioId]?.let {
                        places.add(it)
                    }
                } else if (item is HomeTabPlayableInfo.PodcastData) {
                    Podcast(
                        item.podcast.id, item.podcast.name, null,
                        item.podcast.artistName, item.podcast.artworkUrl
                    ).let {
                        places.add(it)
                    }
                }
                // The check also passes at size 0, so a run of unmatched radios at the start
                // checks for cancellation on each item.
                if (places.size % 50 == 0) {
                    coroutineContext.ensureActive()
                }
            }
            coroutineContext.ensureActive()
        }
        return@coroutineScope places
    }

    suspend operator fun invoke(maxItems: Int): List<UserSelectable>? = coroutineScope {
        val discoverTab: HomeTabInfo? = homeTabsRepository.getTabWithPredicate { it.isDiscover }
        ensureActive()
        // null tells the caller that no discover tab exists, which is kept apart from a tab that
        // yields an empty list.
        if (discoverTab == null) {
            return@coroutineScope null
        }
        return@coroutineScope getItems(discoverTab, maxItems)
    }
}
