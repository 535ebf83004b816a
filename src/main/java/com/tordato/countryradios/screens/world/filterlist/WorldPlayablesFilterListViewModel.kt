/*
 * Fetches radios for a genre and country from the repository on the IO dispatcher and publishes
 * them through radiosLiveData. isLoading is true while a fetch runs. Each fetch is launched in
 * viewModelScope, so it is cancelled when the ViewModel is cleared.
 */
package com.tordato.countryradios.screens.world.filterlist

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.Radio
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The radios of a genre and/or a country (null: any), the nearest first where the location is known. */
class WorldPlayablesFilterListViewModel(application: Application) : AndroidViewModel(application) {

    private val mutableIsLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = mutableIsLoading

    private val mutableRadios = MutableLiveData<List<Radio>>()
    val radiosLiveData: LiveData<List<Radio>> get() = mutableRadios

    fun fetchWorldPlayables(genreId: Long?, countryId: Long?) {
        viewModelScope.launch {
            // Set on the main thread before the switch to IO, so observers see loading before the
            // repository query starts.
            mutableIsLoading.value = true
            mutableRadios.value = withContext(Dispatchers.IO) {
                CountryContentRepository(GetLastLocationAny).getStations(countryId, genreId)
            }
            // Cleared only after the new list has been posted, so a loading indicator stays up
            // until the list is there.
            mutableIsLoading.value = false
        }
    }

    /**
     * create ignores modelClass and always builds this ViewModel with the given Application.
     */
    class Factory(private val application: Application) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = WorldPlayablesFilterListViewModel(application) as T
    }
}
