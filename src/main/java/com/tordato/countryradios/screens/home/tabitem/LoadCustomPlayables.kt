/*
 * Builds a home tab's display list from its stored entries, keeping their order. Radio entries are
 * resolved to stations through one batched lookup by id, and podcast entries become Podcast
 * objects. Entries of any other type are dropped. Cancellation is checked before the lookup and
 * periodically while the list is built.
 */
package com.tordato.countryradios.screens.home.tabitem

import com.garlano.ituner.repositories.hometabs.HomeTabPlayableInfo
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import timber.log.Timber

internal suspend fun HomeTabItemViewModel.loadCustomPlayables(): List<Any> = coroutineScope {
    val tab = homeTabsRepository.getTabWithType(tabType)
    if (tab == null) {
        Timber.d("Tab not found: $tabType")
        emptyList()
    } else {
        // Only the first 1000 entries are used.
        val items = tab.items.take(1000)
        if (items.isEmpty()) {
            emptyList<Any>()
        } else {
            // Filter radio infos
            val radioInfos = ArrayList<HomeTabPlayableInfo.RadioData>()
            for (o in items) {
                if (o is HomeTabPlayableInfo.RadioData) {
                    radioInfos.add(o)
                }
            }

            val radiosIds = ArrayList<Long>(radioInfos.size)
            for (data in radioInfos) {
                radiosIds.add(data.radioId)
            }

            ensureActive()

            // The result is read by radio id below.
            val radios = contentRepository.getStationsWithIds(radiosIds)

            val result = ArrayList<Any>()
            for (item in items) {
                if (item is HomeTabPlayableInfo.RadioData) {
                    val radio = radios[item.radioId]
                    // Entries with no matching station are skipped, so the result can be shorter
                    // than the entry list.
                    if (radio != null) {
                        result.add(radio)
                    }
                } else if (item is HomeTabPlayableInfo.PodcastData) {
                    result.add(
                        Podcast(
                            item.podcast.id,
                            item.podcast.name,
                            null,
                            item.podcast.artistName,
                            item.podcast.artworkUrl,
                        )
                    )
                }

                // Checks for cancellation whenever the result size is a multiple of 50. This
                // includes 0, so the check repeats while entries keep being skipped.
                if (result.size % 50 == 0) {
                    coroutineContext.ensureActive()
                }
            }

            coroutineContext.ensureActive()
            result
        }
    }
}
