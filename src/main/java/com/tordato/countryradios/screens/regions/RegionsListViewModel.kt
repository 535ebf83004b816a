/*
 * Loads the current country's regions once, on the IO dispatcher, when the view model is created,
 * and exposes the result as an AppAsyncRequest that begins as Loading. The factory builds the
 * repository with GetLastLocationAny.
 */
package com.tordato.countryradios.screens.regions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.model.RegionData
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/** The current country's regions, loaded once when the view model is created. */
class RegionsListViewModel(private val contentRepository: CountryContentRepository) : ViewModel() {

    private val mutableRegionsList = MutableLiveData<AppAsyncRequest<List<RegionData>>>(AppAsyncRequest.Loading)
    val regionsList: LiveData<AppAsyncRequest<List<RegionData>>> get() = mutableRegionsList

    init {
        viewModelScope.launch {
            mutableRegionsList.value = try {
                AppAsyncRequest.Success(withContext(Dispatchers.IO) { contentRepository.getRegions() })
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.w(e, "Regions not loaded")
                AppAsyncRequest.Failed(e)
            }
        }
    }
}

/**
 * Creates a RegionsListViewModel whatever class is asked for, so it must only be used for that one
 * class.
 */
class RegionsListViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        RegionsListViewModel(CountryContentRepository(GetLastLocationAny)) as T
}
