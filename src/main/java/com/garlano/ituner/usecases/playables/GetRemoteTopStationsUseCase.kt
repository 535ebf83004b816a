package com.garlano.ituner.usecases.playables

import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTabPlayableInfo
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.mytuner.dataprovider.db.objects.Radio

/** The API's top stations of the country (its COUNTRY_TOP tab); the stored ranking when that tab has none. */
class GetRemoteTopStationsUseCase(
    private val homeTabsRepository: HomeTabsRepository,
    private val contentRepository: CountryContentRepository
) {
    suspend operator fun invoke(maxItems: Int): List<Radio> {
        val ids = homeTabsRepository.getTabWithType("COUNTRY_TOP")?.items.orEmpty()
            .filterIsInstance<HomeTabPlayableInfo.RadioData>().map { it.radioId }
        val radios = contentRepository.getStationsWithIds(ids)
        return ids.mapNotNull { radios[it] }.take(maxItems).ifEmpty { contentRepository.getTopStations(maxItems) }
    }
}
