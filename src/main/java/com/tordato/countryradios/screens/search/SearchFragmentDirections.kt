/*
 * Builds the navigation action from search to a podcast's detail, carrying the podcast under
 * argPodcast, the key that PodcastDetailFragmentArgs.fromBundle reads.
 */
package com.tordato.countryradios.screens.search

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import emisoras.dominicanas.online.radio.R

/** The search screen's actions (as Safe Args would write them). */
object SearchFragmentDirections {
    fun actionSearchFragmentToPodcastDetailFragment(argPodcast: Podcast): NavDirections = object : NavDirections {
        override val actionId = R.id.action_searchFragment_to_podcastDetailFragment
        override val arguments = bundleOf("argPodcast" to argPodcast)
    }
}
