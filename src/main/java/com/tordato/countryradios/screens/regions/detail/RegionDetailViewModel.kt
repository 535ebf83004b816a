/*
 * Loads the stations of a region on request and publishes them as an AppAsyncRequest. Each
 * loadDetail call cancels the one before it, so only the newest region's result reaches
 * detailRequest. The value stays unset until the first call.
 */
package com.tordato.countryradios.screens.regions.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/** A region's radios, the best ranked first. */
class RegionDetailViewModel(
    private val countryContentRepository: CountryContentRepository,
    private val recentFavoritesUseCase: RecentFavoritesUseCase,
) : ViewModel() {

    private val mutableDetailRequest = MutableLiveData<AppAsyncRequest<List<Radio>>>()
    val detailRequest: LiveData<AppAsyncRequest<List<Radio>>> get() = mutableDetailRequest

    private var loading: Job? = null

    fun loadDetail(regionId: Long) {
        // Without this cancel, a slow earlier load could finish last and replace the newer
        // region's list.
        loading?.cancel()
        // Loading is set at once, on the calling main thread, so observers see it before the IO
        // work starts.
        mutableDetailRequest.value = AppAsyncRequest.Loading
        loading = viewModelScope.launch {
            mutableDetailRequest.value = try {
                AppAsyncRequest.Success(withContext(Dispatchers.IO) { countryContentRepository.getStationsInRegion(regionId) })
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.w(e, "Region %d not loaded", regionId)
                AppAsyncRequest.Failed(e)
            }
        }
    }

    /**
     * Hands its two dependencies to whatever class is requested, so it must only be asked for
     * RegionDetailViewModel.
     */
    class Factory(
        private val countryContentRepository: CountryContentRepository,
        private val recentFavoritesUseCase: RecentFavoritesUseCase,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            RegionDetailViewModel(countryContentRepository, recentFavoritesUseCase) as T
    }
}
