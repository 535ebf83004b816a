/*
 * Handles a tap on a podcast episode. If the fragment's media browser connection has a controller,
 * it plays the episode by media ID, shows an interstitial, then runs the app's goal-event check
 * and the clicked-play use case. Without a controller, the tap does nothing.
 */
package com.tordato.countryradios.screens.podcasts

import com.garlano.ituner.ad.AdManager
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.common.usecases.ClickedPlayUseCase

class PodcastDetailItemActionListener(private val fragment: PodcastDetailFragment) :
    PodcastDetailAdapter.OnItemActionListener {
    override fun onItemClicked(podcastEpisode: PodcastEpisode) {
        // The !! throws if the fragment has no media browser connection. A null controller makes
        // the whole click a no-op.
        val mediaController = fragment.mediaBrowserConnection!!.getMediaController()
        if (mediaController != null) {
            mediaController.getTransportControls()
                .playFromMediaId(podcastEpisode.getMediaID(), null)
            AdManager.showInterstitial()

            val countryRadiosApplication = CountryRadiosApplication.Companion.getInstance()
            val facebookGoalEvents = countryRadiosApplication.facebookGoalEvents

            // Both calls run their work on GlobalScope with Dispatchers.IO
            facebookGoalEvents.checkReachedFourZappings()
            ClickedPlayUseCase(
                countryRadiosApplication
            ).invoke()
        }
    }
}
