/*
 * Share button handler for the sliding player: it builds a share text from the current playable
 * and passes it, with the app header string, to the share helper.
 */
package com.tordato.countryradios.screens.player

import android.view.View
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.utils.Utils
import emisoras.dominicanas.online.radio.R

class ShareClickListener(private val activity: SlidingPlayerActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        var textToShare: String? = null
        MediaMetadataUtils.fromMetadataToPlayable(
            activity.mediaControllerCompat?.metadata
        )?.let { playable ->
            var appName: String? = null
            when (val mediaId = playable.mediaId) {
                is MediaServiceMediaId.PodcastEpisodeId -> {
                    // A podcast episode is shared under its podcast's title, looked up locally; if
                    // that podcast is not found, the text is null and nothing is shared.
                    appName = PodcastsRepository.getLocalPodcast(
                        mediaId.podcastId
                    )?.title
                }

                else -> {
                    // Every other media kind uses the playable's own title.
                    appName = playable.title
                }
            }
            textToShare = appName
        }
        textToShare?.let {
            Utils.share(activity, activity.getString(R.string.app_header_name), it)
        }
    }
}
