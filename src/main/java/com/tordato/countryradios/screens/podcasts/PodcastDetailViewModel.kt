/*
 * Fetches a podcast's episodes and description once, when the view model is built, and publishes
 * the outcome as an AppAsyncRequest that starts as Loading. The work runs in viewModelScope on the
 * IO dispatcher, so it is cancelled along with the view model. The nested Factory is how a screen
 * passes in the podcast.
 */
package com.tordato.countryradios.screens.podcasts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.IOException

/** Loads the podcast's description and episodes from the content API once, off the main thread. */
class PodcastDetailViewModel(private val podcast: Podcast) : ViewModel() {

    private val request = MutableLiveData<AppAsyncRequest<PodcastDetailData?>>(AppAsyncRequest.Loading)
    val detailRequest: LiveData<AppAsyncRequest<PodcastDetailData?>> get() = request

    init {
        viewModelScope.launch {
            request.value = try {
                withContext(Dispatchers.IO) {
                    val info = PodcastsRepository.getPodcastInfo(podcast.id)
                    // The description from the info call wins; when that call gives null, the
                    // podcast's own description is kept.
                    AppAsyncRequest.Success(PodcastDetailData(PodcastsRepository.getEpisodes(podcast.id), info?.description ?: podcast.description))
                }
            } catch (e: IOException) {
                // An IOException from either call becomes Failed and is logged with the podcast
                // id.
                Timber.w(e, "Podcast %d not loaded", podcast.id)
                AppAsyncRequest.Failed(e)
            }
        }
    }

    class Factory(private val podcast: Podcast) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = PodcastDetailViewModel(podcast) as T
    }
}
