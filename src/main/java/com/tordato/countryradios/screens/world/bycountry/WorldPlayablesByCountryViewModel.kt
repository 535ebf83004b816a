/*
 * Reads all countries from the repository on the IO dispatcher, sorts them by name and publishes
 * them through countries, setting the LiveData value on the caller's thread, which must be the
 * main one. Factory lets the ViewModelProvider build it with a repository.
 */
package com.tordato.countryradios.screens.world.bycountry

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.mytuner.dataprovider.db.objects.Country
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The stored countries, by name. */
class WorldPlayablesByCountryViewModel(private val repository: CountryContentRepository) : ViewModel() {

    private val mutableCountries = MutableLiveData<List<Country>>()
    val countries: LiveData<List<Country>> get() = mutableCountries

    suspend fun loadCountries() {
        mutableCountries.value = withContext(Dispatchers.IO) { repository.getCountries().sortedBy { it.name } }
    }

    /**
     * create ignores modelClass and always returns this ViewModel, so ask it only for this class.
     */
    class Factory(private val repository: CountryContentRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = WorldPlayablesByCountryViewModel(repository) as T
    }
}
