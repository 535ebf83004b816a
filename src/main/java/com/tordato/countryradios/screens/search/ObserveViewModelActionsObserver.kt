/*
 * Reacts to each search UI action on the search fragment. A show-more request opens the full
 * results screen for its content type, and a selected podcast opens its detail screen. A selected
 * playable starts playback through the media controller, then shows an interstitial ad and records
 * play events. Any other action or item type is ignored.
 */
package com.tordato.countryradios.screens.search

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.garlano.ituner.ad.AdManager
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.common.usecases.ClickedPlayUseCase
import emisoras.dominicanas.online.radio.R

class ObserveViewModelActionsObserver(
    private val fragment: SearchFragment
) : (SearchUiActions) -> Unit {

    override fun invoke(it: SearchUiActions) {
        with(fragment) {
            when (it) {
                is SearchUiActions.ShowMoreResults -> {
                    val contentType = it.contentType
                    // The destination reads the content type from the "contentType" argument, and
                    // no navigation options are passed.
                    findNavController().navigate(
                        R.id.action_to_searchResultsFullFragment,
                        Bundle().apply {
                            putInt("contentType", contentType)
                        },
                        null
                    )
                }

                is SearchUiActions.SelectedListItem -> when (val item = it.item) {
                    is Podcast -> {
                        findNavController().navigate(SearchFragmentDirections.actionSearchFragmentToPodcastDetailFragment(item))
                    }
                    is Playable -> {
                        // If there is no media controller, nothing in this block runs: no
                        // playback, no ad and no events.
                        mediaBrowserConnection.mediaController?.apply {
                            transportControls.playFromMediaId(
                                item.mediaID,
                                Bundle(1).apply {
                                    // Marks the play request as coming from search under the
                                    // statistics key.
                                    putString("tordato.STATISTICS", "SEARCH")
                                }
                            )
                            AdManager.showInterstitial()

                            val app = CountryRadiosApplication.instance
                            app.facebookGoalEvents.let { fbEvents ->
                                fbEvents.checkReachedFourZappings()
                                ClickedPlayUseCase(app).invoke()
                            }

                        }
                    }
                    else -> {}
                }
                else -> {}
            }
        }
    }
}
