package com.garlano.ituner.usecases.usercontent

import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

/**
 * Favourite state of radios and podcasts for the screens (a podcast made a favourite is kept
 * locally, see UserSelectedEntityQueries). [analyticsManager] is the app's analytics manager, which the
 * screens pass along.
 */
class RecentFavoritesUseCase(
    private val userRepository: UserContentRepository,
    private val podcastRepository: PodcastsRepository,
    private val analyticsManager: Any? = null
) {
    fun isFavorite(item: UserSelectable?): Boolean = userRepository.isFavorite(item)

    /** Toggles at once and returns the new state; false for no item. */
    fun toggleFavoriteSync(item: UserSelectable?): Boolean {
        item ?: return false
        return userRepository.toggleFavorite(item)
    }
}
