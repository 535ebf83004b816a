/*
 * Reacts to actions from the search results screen: a selected podcast opens its detail screen
 * through navigation, and any other playable item is sent to the media controller for playback.
 * Playback needs the fragment's media browser connection to already hold a controller; when it
 * does, an interstitial is requested and the application's play hooks run.
 */
package com.tordato.countryradios.fragments

import androidx.navigation.fragment.NavHostFragment
import android.os.Bundle
import com.garlano.ituner.ad.AdManager
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.screens.search.SearchUiActions

class SearchActionsObserver(private val fragment: SearchResultsFullFragment) : (SearchUiActions) -> Unit {
    override fun invoke(action: SearchUiActions) {
        when (action) {
            is SearchUiActions.ShowMoreResults -> {
            }
            is SearchUiActions.SelectedListItem -> {
                when (val item = action.item) {
                    is Podcast -> {
                        NavHostFragment.findNavController(fragment).navigate(
                            SearchResultsFullFragmentDirections.actionSearchResultsFullFragmentToPodcastDetailFragment(
                                item
                            )
                        )
                    }
                    is Playable -> {
                        // With no controller yet, the selection does nothing at all: no playback,
                        // no interstitial and no play events.
                        fragment.mediaBrowserConnection.mediaController?.let {
                            val playFrom = Bundle(1)
                            // The extras bundle tags the request with its source; the mini player
                            // sends the same key with the value "MINI_PLAYER".
                            playFrom.putString("tordato.STATISTICS", "SEARCH")
                            it.transportControls.playFromMediaId(item.mediaID, playFrom)
                            AdManager.showInterstitial()
                            CountryRadiosApplication.instance.let { instance ->
                                // Both calls start their own work on the IO dispatcher
                                instance.facebookGoalEvents.checkReachedFourZappings()
                                instance.clickedPlayUseCase.invoke()
                            }
                        }
                    }
				}
            }
        }
    }
}
