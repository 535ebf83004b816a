/*
 * Loads the country's radios near the device's last known location, up to LIMIT of them, into a UI
 * state. Without the location permission, it shows the explanation on the first call and the
 * location failure on later ones. With the permission but no location known, it requests a
 * location update and shows the location failure. Each load cancels the one before it, and the
 * work runs on the IO dispatcher. The factory and the two functions below give callers the view
 * model, the billing module and the UI remote config.
 */
package com.tordato.countryradios.screens.home.nearme

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.ituner.MyApplication
import com.garlano.ituner.location.MytunerLocationManager
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.remoteconfig.CountryRadiosUIRemoteConfig
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/** The country's radios near the device's last known location, the nearest first. */
class NearMeViewModel(
    private val contentRepository: CountryContentRepository = CountryContentRepository(GetLastLocationAny),
) : ViewModel() {

    private val mutableUiState = MutableLiveData<NearMeUiState>()
    val uiState: LiveData<NearMeUiState> get() = mutableUiState

    /**
     * This is set on the first call without the permission and is never reset while the view model
     * lives.
     */
    private var explained = false
    private var loading: Job? = null

    /** Without the permission: the explanation the first time, the location failure after that. */
    fun loadItems(hasLocationPermission: Boolean) {
        loading?.cancel()
        if (!hasLocationPermission) {
            // For example, the first call without the permission gives RequestPermissionFirstTime,
            // and the second gives FailedLocation.
            mutableUiState.value = if (explained) NearMeUiState.FailedLocation else NearMeUiState.RequestPermissionFirstTime
            explained = true
            return
        }
        // Loading is set at once, before the coroutine starts, so the screen leaves any earlier
        // state right away.
        mutableUiState.value = NearMeUiState.Loading
        loading = viewModelScope.launch {
            mutableUiState.value = try {
                withContext(Dispatchers.IO) {
                    // The last location is read on the IO dispatcher, and a null result means no
                    // location is known.
                    if (GetLastLocationAny() == null) {
                        // LOCATION_UPDATED brings the fix, and the screen loads again
                        MytunerLocationManager.requestLocation(MyApplication.instance)
                        NearMeUiState.FailedLocation
                    } else NearMeUiState.Success(contentRepository.getNearbyStations(LIMIT))
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a load replaced by a newer one posts no state.
                throw e
            } catch (e: Exception) {
                Timber.w(e, "Near me not loaded")
                // Any other exception is logged and shown as an unknown failure that carries the
                // error.
                NearMeUiState.FailedUnknown(e)
            }
        }
    }

    /**
     * The new favourite state is not posted to the UI here. Only the goal event, when the radio
     * becomes a favourite, follows from the result.
     */
    fun toggleFavorite(radio: Radio) {
        viewModelScope.launch {
            if (withContext(Dispatchers.IO) { UserContentRepository().toggleFavorite(radio) }) {
                CountryRadiosApplication.instance.facebookGoalEvents.addedRadioToFavorites()
            }
        }
    }

    companion object {
        /**
         * The largest number of nearby stations requested.
         */
        const val LIMIT = 100
    }
}

/**
 * The factory ignores modelClass and always builds a NearMeViewModel with its default repository.
 */
fun nearMeViewModelFactory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = NearMeViewModel() as T
}

/**
 * The application's billing module instance.
 */
fun createBillingModule(): BillingModule = MyApplication.instance.billingModule

/**
 * The application's UI remote config.
 */
fun createUiRemoteConfig(): CountryRadiosUIRemoteConfig = CountryRadiosApplication.instance.uiRemoteConfig
