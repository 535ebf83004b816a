/*
 * Builds the navigation action from the full results screen to a podcast's detail screen. It
 * carries the podcast in the arguments bundle under argPodcast.
 */
package com.tordato.countryradios.fragments

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import emisoras.dominicanas.online.radio.R

/** The full results screen's actions (as Safe Args would write them). */
object SearchResultsFullFragmentDirections {
    fun actionSearchResultsFullFragmentToPodcastDetailFragment(argPodcast: Podcast): NavDirections = object : NavDirections {
        override val actionId = R.id.action_searchResultsFullFragment_to_podcastDetailFragment
        override val arguments = bundleOf("argPodcast" to argPodcast)
    }
}
