/*
 * Rebuilds the podcast detail screen's argument from a navigation Bundle, failing fast when the
 * serialized podcast is absent or of another type.
 */
package com.tordato.countryradios.screens.podcasts

import android.os.Bundle
import com.garlano.mytuner.dataprovider.db.objects.Podcast

/** The podcast detail destination's argument (argPodcast, a Serializable Podcast). */
class PodcastDetailFragmentArgs(val argPodcast: Podcast) {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PodcastDetailFragmentArgs {
            // Sets the class loader so the Serializable Podcast class can be resolved while the
            // bundle is read.
            bundle.classLoader = PodcastDetailFragmentArgs::class.java.classLoader
            val argPodcast = bundle.getSerializable("argPodcast") as? Podcast
                ?: throw IllegalArgumentException("Argument \"argPodcast\" is missing")
            return PodcastDetailFragmentArgs(argPodcast)
        }
    }
}
