package com.tordato.countryradios.screens.search

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.search.SearchRepositoryImpl
import com.garlano.ituner.repositories.search.SearchResult
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.common.UiGenericEvent
import com.tordato.countryradios.screens.common.UiPlayerState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.IOException

/** The results of one type: 1 stations, 2 podcasts. */
fun SearchResult.itemsOf(contentType: Int): List<UserSelectable> = if (contentType == 2) podcasts else radios

/**
 * The search screens' state, shared by the search graph: the newest search's results, the taps on
 * them, and the player and app events the lists follow.
 */
class SearchViewModel(
    private val searchRepository: SearchRepositoryImpl,
    val favoritesUseCase: RecentFavoritesUseCase,
) : ViewModel() {

    private val mutableSearchState = MutableLiveData<AppAsyncRequest<SearchResult>>()
    val searchState: LiveData<AppAsyncRequest<SearchResult>> get() = mutableSearchState

    private val mutableSearchUiActions = ActionLiveData<SearchUiActions>()
    val searchUiActions: LiveData<SearchUiActions> get() = mutableSearchUiActions

    val mutablePlayerState = MutableLiveData<UiPlayerState>()
    val playerState: LiveData<UiPlayerState> get() = mutablePlayerState

    val mutableGenericEvent = MutableLiveData<UiGenericEvent>()
    val genericEvent: LiveData<UiGenericEvent> get() = mutableGenericEvent

    private var lastQuery: String? = null
    private var searchJob: Job? = null

    /** Searches [query] unless the last search was for it (then only if [force]); the newest search wins. */
    fun search(query: String, force: Boolean) {
        if (!force && query == lastQuery) return
        lastQuery = query
        searchJob?.cancel()
        mutableSearchState.value = AppAsyncRequest.Loading
        searchJob = viewModelScope.launch {
            mutableSearchState.value = try {
                AppAsyncRequest.Success(withContext(Dispatchers.IO) { searchRepository.search(query) })
            } catch (e: IOException) {
                Timber.w(e, "Search for %s failed", query)
                lastQuery = null
                AppAsyncRequest.Failed(e)
            }
        }
    }

    fun showMoreResults(contentType: Int) {
        mutableSearchUiActions.setValue(SearchUiActions.ShowMoreResults(contentType))
    }

    /** The search API hears which result ([index] in its list) was picked; the screen acts on it. */
    fun userClickedListItem(index: Int, item: UserSelectable) {
        (searchState.value as? AppAsyncRequest.Success)?.data?.searchUuid?.let { uuid ->
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    searchRepository.sendFeedback(uuid, index, item)
                } catch (e: IOException) {
                    Timber.w(e, "Search feedback not sent")
                }
            }
        }
        mutableSearchUiActions.setValue(SearchUiActions.SelectedListItem(item))
    }

    /** Hands each action once to the observers there were when it was sent: a screen shown again doesn't repeat it. */
    private class ActionLiveData<T> : MutableLiveData<T>() {
        private var sent = 0

        override fun setValue(value: T) {
            sent++
            super.setValue(value)
        }

        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            var seen = sent
            super.observe(owner) {
                if (seen < sent) {
                    seen = sent
                    observer.onChanged(it)
                }
            }
        }
    }
}

/** [countryContentRepository] goes unused: the search API's radios come from the stored content (SearchRepositoryImpl). */
class SearchViewModelFactory(
    private val searchRepository: SearchRepositoryImpl,
    countryContentRepository: CountryContentRepository,
    private val recentFavoritesUseCase: RecentFavoritesUseCase,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SearchViewModel(searchRepository, recentFavoritesUseCase) as T
}
