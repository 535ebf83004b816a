/*
 * Loads the favourites for the reorder screen and saves the new order, running both on the IO
 * dispatcher. The load is reported through favorites as an AppAsyncRequest. The save's outcome is
 * a one-off UiEvent: CloseScreen on success, or SaveError carrying the exception.
 */
package com.tordato.countryradios.screens.reorderfavorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.ituner.repositories.FavoritesRepository
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/** The favourites as the reorder screen loads and saves them. */
class ReorderFavoritesViewModel : ViewModel() {

    /**
     * What the screen does after a save: close itself, or show the error.
     */
    sealed class UiEvent {
        object CloseScreen : UiEvent()
        class SaveError(val error: Throwable) : UiEvent()
    }

    private val repository = FavoritesRepository()

    private val mutableFavorites = MutableLiveData<AppAsyncRequest<List<UserSelectable>>>()
    val favorites: LiveData<AppAsyncRequest<List<UserSelectable>>> get() = mutableFavorites

    val mutableUiEvent = MutableLiveData<UiEvent>()
    val uiEvent: LiveData<UiEvent> get() = mutableUiEvent

    fun loadFavorites() {
        // Each call starts a new load without cancelling an earlier one, so whichever load
        // finishes last sets the value.
        mutableFavorites.value = AppAsyncRequest.Loading
        viewModelScope.launch {
            mutableFavorites.value = try {
                AppAsyncRequest.Success(withContext(Dispatchers.IO) { repository.getFavorites() })
            } catch (e: Exception) {
                Timber.w(e, "Favourites not loaded")
                AppAsyncRequest.Failed(e)
            }
        }
    }

    /**
     * Stores [stations] as the favourites, in their order, and closes the screen. The removed ones
     * ([deleteIds]) are those left out of [stations], which stop being favourites.
     */
    fun saveFavorites(deleteIds: List<Long>, stations: List<UserSelectable>) {
        viewModelScope.launch {
            // The save is awaited before the event is chosen, so CloseScreen is sent only after
            // the repository returns without throwing.
            mutableUiEvent.value = try {
                withContext(Dispatchers.IO) { repository.saveFavorites(stations) }
                UiEvent.CloseScreen
            } catch (e: Exception) {
                // A caught exception is logged with the number of removed ids and reported as
                // SaveError.
                Timber.w(e, "Favourites not saved (%d removed)", deleteIds.size)
                UiEvent.SaveError(e)
            }
        }
    }
}
