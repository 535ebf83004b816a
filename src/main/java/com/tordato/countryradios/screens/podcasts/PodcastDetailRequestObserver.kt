/*
 * Draws the podcast detail request state into the fragment's views. Loading shows the spinner and
 * hides the message. Success fills the description and the episode adapter, then decides whether a
 * message is shown. Failed hides the spinner and shows a network error. Any other state leaves the
 * views as they are.
 */
package com.tordato.countryradios.screens.podcasts

import android.content.Context
import android.view.View
import android.widget.TextView
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest

class PodcastDetailRequestObserver(private val fragment: PodcastDetailFragment) :
    (Any) -> Unit {
    override fun invoke(value: Any) {
        // This is an unchecked cast, so a value that is not an AppAsyncRequest throws
        // ClassCastException.
        val asyncRequest = value as AppAsyncRequest<PodcastDetailData?>
        var context: Context = fragment.requireContext()
        if (asyncRequest is AppAsyncRequest.Loading) {
            fragment.binding.pbLoading.setVisibility(View.VISIBLE)
            fragment.binding.tvMessage.setVisibility(View.GONE)
        } else {
            if (asyncRequest is AppAsyncRequest.Success) {

                // A null episode list stands for a failed fetch, which is kept apart from an empty
                // list.
                val episodes: List<PodcastEpisode>? = asyncRequest.data!!.episodes as List<PodcastEpisode>?
                fragment.binding.tvPodcastDescription.setText(asyncRequest.data!!.description)
                val adapter = fragment.episodesAdapter
                // If the adapter does not exist yet, only the description, spinner and message
                // update.
                if (adapter != null) {
                    adapter.setItems(
                        context,
                        episodes ?: emptyList()
                    )
                }
                fragment.binding.pbLoading.setVisibility(View.GONE)
                val tvMessage: TextView = fragment.binding.tvMessage
                tvMessage.setText(
                    if ((episodes == null)) fragment.getString(emisoras.dominicanas.online.radio.R.string.TRANS_NETWORK_ERROR) else fragment.getString(
                        com.garlano.itunerlib.R.string.TRANS_PODCASTS_EPISODES_EMPTY
                    )
                )

                // i is 1 for a null or empty list and 0 otherwise. For example, 0 episodes gives 1
                // and shows the message, while 3 episodes gives 0 and hides it.
                val i = if (!(episodes == null || episodes.isEmpty())) 0 else 1
                tvMessage.setVisibility(if (i != 0) View.VISIBLE else View.GONE)
                // Returning here skips the Failed branch below.
                return
            }
            if (asyncRequest is AppAsyncRequest.Failed) {
                fragment.binding.pbLoading.setVisibility(View.GONE)
                fragment.binding.tvMessage.setText(
                    fragment.getString(emisoras.dominicanas.online.radio.R.string.TRANS_NETWORK_ERROR)
                )
                fragment.binding.tvMessage.setVisibility(View.VISIBLE)
            }
        }
    }
}
