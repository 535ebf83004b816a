/*
 * Holds the one-shot UI actions that the main activity observes, plus the media browser connection
 * used to start playback. userClickedItem sends a podcast to the activity as OpenPodcast and plays
 * any Playable. It plays at once when the connection already has a controller; otherwise it
 * connects and plays from onConnected through pendingPlay. The connection lives as long as the
 * view model and is disconnected in onCleared. loadWorldPlayablesGroupedByGenre is separate: it
 * reads genres and stations and reports progress through isLoading.
 */
package com.tordato.countryradios.screens.main

import android.app.Application
import android.support.v4.media.session.MediaControllerCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.Genre
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.CountryRadiosApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/**
 * What the main activity's screens ask the activity to do, and the play tap of every list: a
 * playable item plays through the media service, a podcast opens its episodes.
 */
class MainActivityViewModel(application: Application) : AndroidViewModel(application) {

    sealed class UserAction {
        object OpenDrawer : UserAction()
        object OpenPro : UserAction()
        object ClickedSearchBar : UserAction()
        class OpenPodcast(val podcast: Podcast) : UserAction()
    }

    /** The activity clears the action once it has acted on it. */
    val mutableUserActions = MutableLiveData<UserAction?>()
    val userActions: LiveData<UserAction?> get() = mutableUserActions

    private val mutableIsLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = mutableIsLoading

    private val connection = MyMediaBrowserConnection(application, MediaService2::class.java)
    /**
     * Only one play can wait for the connection. A second tap before it connects replaces the
     * first, so the latest item plays.
     */
    private var pendingPlay: Pair<Playable, String?>? = null

    init {
        connection.setConnectionListener(object : MyMediaBrowserConnection.ConnectionListener {
            override fun onConnected(mediaController: MediaControllerCompat) {
                // Cleared before playing so that a later reconnect does not start the same item
                // again.
                pendingPlay?.let { (item, statisticsTag) ->
                    pendingPlay = null
                    play(mediaController, item, statisticsTag)
                }
            }

            override fun onDisconnected() {}
        })
    }

    fun openDrawer() {
        mutableUserActions.value = UserAction.OpenDrawer
    }

    /** The pro upgrade's purchase. */
    fun openPro() {
        mutableUserActions.value = UserAction.OpenPro
    }

    fun openSearch() {
        mutableUserActions.value = UserAction.ClickedSearchBar
    }

    /** [statisticsTag] goes with the play request as tordato.STATISTICS (where the tap was). */
    fun userClickedItem(item: UserSelectable, statisticsTag: String?) {
        // Items that are neither a Podcast nor a Playable are ignored.
        when (item) {
            is Podcast -> mutableUserActions.value = UserAction.OpenPodcast(item)
            is Playable -> {
                val mediaController = connection.mediaController
                if (mediaController != null) {
                    play(mediaController, item, statisticsTag)
                } else {
                    pendingPlay = item to statisticsTag
                    connection.connect()
                }
            }
        }
    }

    private fun play(mediaController: MediaControllerCompat, item: Playable, statisticsTag: String?) {
        // The statistics bundle is sent only when a tag is given; otherwise the extras are null.
        // The interstitial and both app events follow every play request, including one deferred
        // until connection.
        mediaController.transportControls.playFromMediaId(item.mediaID, statisticsTag?.let { bundleOf("tordato.STATISTICS" to it) })
        AdManager.showInterstitial()
        CountryRadiosApplication.instance.apply {
            facebookGoalEvents.checkReachedFourZappings()
            clickedPlayUseCase()
        }
    }

    /** The world's radios of each genre, genres by name. */
    suspend fun loadWorldPlayablesGroupedByGenre(): List<Pair<Genre, List<Radio>>> {
        // Stays true for the whole call. The finally block resets it on success, on error and on
        // cancellation alike.
        mutableIsLoading.value = true
        try {
            return withContext(Dispatchers.IO) {
                val repository = CountryContentRepository(GetLastLocationAny)
                // Makes one station query per genre, so 20 genres mean 20 calls. Genres with no
                // stations are dropped from the result.
                repository.getGenres().map { it to repository.getStations(null, it.id) }.filter { it.second.isNotEmpty() }
            }
        } finally {
            mutableIsLoading.value = false
        }
    }

    override fun onCleared() {
        connection.disconnect()
    }
}
