/*
 * Builds navigation directions to the podcast detail destination, carrying one Podcast argument.
 * Callers go through the companion factory. The resulting object puts the podcast into a Bundle
 * under the key argPodcast, and two directions compare equal when their podcasts are equal.
 */
package com.tordato.countryradios

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.garlano.mytuner.dataprovider.db.objects.Podcast

import emisoras.dominicanas.online.radio.R

import java.io.Serializable

class CrNavGraphMainDirections private constructor() {

    class ActionToPodcastDetailFragment(
        @JvmField val argPodcast: Podcast,
    ) : NavDirections {

        override val actionId: Int = R.id.action_to_podcastDetailFragment

        /**
         * A new Bundle is built on every read of arguments.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The check runs on the Podcast class, not on the instance. Parcelable is tried
                // first, so a class that implements both interfaces is stored as a Parcelable.
                if (Parcelable::class.java.isAssignableFrom(Podcast::class.java)) {
                    result.putParcelable("argPodcast", argPodcast as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(Podcast::class.java)) {
                    result.putSerializable("argPodcast", argPodcast as Serializable)
                } else {
                    // If Podcast implements neither interface, every read of arguments throws.
                    throw UnsupportedOperationException(Podcast::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }

        override fun toString(): String = "ActionToPodcastDetailFragment(argPodcast=$argPodcast)"

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ActionToPodcastDetailFragment) return false

            if (argPodcast != other.argPodcast) return false

            return true
        }

        override fun hashCode(): Int = argPodcast.hashCode()
    }

    companion object {
        fun actionToPodcastDetailFragment(argPodcast: Podcast): NavDirections = ActionToPodcastDetailFragment(argPodcast)
    }
}
