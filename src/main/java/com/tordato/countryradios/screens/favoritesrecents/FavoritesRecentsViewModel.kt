/*
 * Loads the favourites, recently played and recommended lists into LiveData, each as a Loading,
 * Success or Failed request. Each list has one Job; a reload cancels the running one before it
 * starts a new one, so an older result cannot overwrite a newer one. The blocks run on the IO
 * dispatcher, and their results are posted from viewModelScope. Player state and app events are
 * held here for the screens that observe them, and favourite toggling goes through the same user
 * content repository.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.playables.GetRecommendedItemsUseCase
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.common.UiGenericEvent
import com.tordato.countryradios.screens.common.UiPlayerState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * The favourites tab's three lists (favourites, recently played, recommended), the player state
 * and the app events, shared by the tab and its three child lists.
 */
class FavoritesRecentsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * A single repository serves the favourites and recents loads and the favourites use case.
     */
    private val userContentRepository = UserContentRepository()
    private val favoritesUseCase = RecentFavoritesUseCase(userContentRepository, PodcastsRepository, MyApplication.instance.analyticsManager)

    val mutableFavorites = MutableLiveData<AppAsyncRequest<List<UserSelectable>>>()
    val favorites: LiveData<AppAsyncRequest<List<UserSelectable>>> get() = mutableFavorites

    val mutableRecents = MutableLiveData<AppAsyncRequest<List<UserSelectable>>>()
    val recents: LiveData<AppAsyncRequest<List<UserSelectable>>> get() = mutableRecents

    val mutableRecommended = MutableLiveData<AppAsyncRequest<List<UserSelectable>>>()
    val recommended: LiveData<AppAsyncRequest<List<UserSelectable>>> get() = mutableRecommended

    val mutablePlayerState = MutableLiveData<UiPlayerState>()
    val playerState: LiveData<UiPlayerState> get() = mutablePlayerState

    val mutableGenericEvent = MutableLiveData<UiGenericEvent>()
    val genericEvent: LiveData<UiGenericEvent> get() = mutableGenericEvent

    /**
     * These are the running load jobs, one per list. They are cancelled when a new load of the
     * same list starts.
     */
    private var favoritesJob: Job? = null
    private var recentsJob: Job? = null
    private var recommendedJob: Job? = null

    /** Makes the item a favourite or not; returns true when it is one now. */
    suspend fun toggleFavorite(item: UserSelectable): Boolean {
        // The toggle runs on the IO dispatcher. Its result is the item's new state, true when the
        // item is now a favourite.
        val isFavorite = withContext(Dispatchers.IO) { favoritesUseCase.toggleFavoriteSync(item) }
        // The goal event is sent only when an item is added, never when it is removed.
        if (isFavorite) CountryRadiosApplication.instance.facebookGoalEvents.addedRadioToFavorites()
        return isFavorite
    }

    fun reloadFavorites() {
        favoritesJob?.cancel()
        // Cancelling first means only the latest reload can write mutableFavorites.
        favoritesJob = load(mutableFavorites) { userContentRepository.getFavorites() }
    }

    fun reloadRecents() {
        recentsJob?.cancel()
        // The same steps as reloadFavorites, for the recently played list.
        recentsJob = load(mutableRecents) { userContentRepository.getRecents() }
    }

    /** The discover tab's items; none where the country has no discover tab. */
    fun loadRecommended() {
        recommendedJob?.cancel()
        // A null result from the use case becomes an empty list, so the request ends as Success
        // with no items rather than Failed.
        recommendedJob = load(mutableRecommended) {
            val app = MyApplication.instance
            // A new use case and content repository are built on each call, using the last known
            // location.
            GetRecommendedItemsUseCase(app.homeTabsRepository, CountryContentRepository(GetLastLocationAny))
                .invoke(GetRecommendedItemsUseCase.DEFAULT_MAX_ITEMS).orEmpty()
        }
    }

    /** Shows Loading only until a list is shown, so a reload does not blank it. */
    private fun load(
        target: MutableLiveData<AppAsyncRequest<List<UserSelectable>>>,
        block: suspend () -> List<UserSelectable>,
    ): Job {
        // For example, on the first load the list shows Loading. Once a Success has been shown, a
        // reload keeps that Success until the new result replaces it. After a Failed, a reload
        // shows Loading again.
        if (target.value !is AppAsyncRequest.Success) target.value = AppAsyncRequest.Loading
        // The coroutine starts on viewModelScope's main dispatcher, so target.value is set on the
        // main thread; only the block moves to the IO dispatcher.
        return viewModelScope.launch {
            target.value = try {
                AppAsyncRequest.Success(withContext(Dispatchers.IO) { block() })
            } catch (e: Exception) {
                // Cancellation is rethrown, so a cancelled reload ends quietly instead of posting
                // a Failed request.
                if (e is CancellationException) throw e
                Timber.w(e, "List not loaded")
                // Any other exception becomes a Failed request that carries the exception.
                AppAsyncRequest.Failed(e)
            }
        }
    }
}
