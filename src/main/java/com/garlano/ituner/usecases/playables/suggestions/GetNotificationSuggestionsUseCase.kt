package com.garlano.ituner.usecases.playables.suggestions

import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.playables.GetRecommendedItemsUseCase
import com.garlano.ituner.usecases.playables.GetRemoteTopStationsUseCase
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * The radios that the suggestions notification offers: the discover tab's, then the country's
 * tops, leaving out unavailable ones and those the user already played or keeps as favourites.
 */
class GetNotificationSuggestionsUseCase(
    private val userContentRepository: UserContentRepository,
    private val getRemoteTopStations: GetRemoteTopStationsUseCase,
    private val getRecommendedItems: GetRecommendedItemsUseCase,
) {
    /** Up to four radios, and when to suggest again (below 0: never). */
    class SuggestionsData(val radios: List<Radio>, val scheduleDelaySeconds: Long)

    suspend operator fun invoke(): SuggestionsData {
        val known = (userContentRepository.getRecents() + userContentRepository.getFavorites()).map { it.objectId }.toSet()
        val candidates = getRecommendedItems(GetRecommendedItemsUseCase.DEFAULT_MAX_ITEMS).orEmpty().filterIsInstance<Radio>() +
            getRemoteTopStations(50)
        val radios = candidates.distinctBy { it.id }.filter { it.id !in known && !it.isStatusUnavailable }.take(4)
        return SuggestionsData(radios, FirebaseRemoteConfig.getInstance().getLong("SUGGESTIONS_NOTIFICATION_DELAY_SECONDS"))
    }
}
