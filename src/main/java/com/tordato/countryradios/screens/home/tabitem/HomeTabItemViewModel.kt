/*
 * Loads one tab's items and publishes each attempt through items: first Loading, then Success with
 * the list or Failed with the error. loadItems is the only entry point. It fetches the top
 * podcasts for PODCASTS and uses loadItemsInternal for any other tab type, runs on the IO
 * dispatcher, and keeps only UserSelectable entries. Factory passes in the tab type and leaves
 * both repositories at their defaults.
 */
package com.tordato.countryradios.screens.home.tabitem

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/** The radios and podcasts of one home tab (by its type, the tab's key), or the top podcasts. */
class HomeTabItemViewModel(
    val tabType: String,
    val homeTabsRepository: HomeTabsRepository = MyApplication.instance.homeTabsRepository,
    val contentRepository: CountryContentRepository = CountryContentRepository(GetLastLocationAny),
) : ViewModel() {

    private val mutableItems = MutableLiveData<AppAsyncRequest<List<UserSelectable>>>()
    val items: LiveData<AppAsyncRequest<List<UserSelectable>>> get() = mutableItems

    /**
     * Holds the running load so the next call can cancel it. Otherwise an older, slower request
     * could finish last and overwrite the newer result.
     */
    private var loading: Job? = null

    fun loadItems() {
        loading?.cancel()
        mutableItems.value = AppAsyncRequest.Loading
        loading = viewModelScope.launch {
            mutableItems.value = try {
                AppAsyncRequest.Success(withContext(Dispatchers.IO) {
                    val items = if (tabType == PODCASTS) PodcastsRepository.getTopPodcasts() else loadItemsInternal(tabType)
                    items.filterIsInstance<UserSelectable>()
                })
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.w(e, "Tab %s not loaded", tabType)
                AppAsyncRequest.Failed(e)
            }
        }
    }

    class Factory(private val tabType: String) : ViewModelProvider.Factory {
        /**
         * create ignores modelClass and always builds a HomeTabItemViewModel, so this factory fits
         * only requests for this class.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = HomeTabItemViewModel(tabType) as T
    }

    companion object {
        /** Not a home tab: the country's top podcasts. */
        const val PODCASTS = "PODCASTS"
    }
}
