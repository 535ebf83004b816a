/*
 * Buy-song button handler for the sliding player: it reads the current controller metadata and
 * hands song and artist to the purchase helper.
 */
package com.tordato.countryradios.screens.player

import android.view.View
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.utils.Utils

class BuySongClickListener(private val activity: SlidingPlayerActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val playable =
            MediaMetadataUtils.fromMetadataToPlayable(activity.mediaControllerCompat?.metadata)
        val metadata = playable?.metadata
        // Missing controller, metadata or playable metadata makes the click do nothing.
        if (metadata != null) {
            Utils.buySong(activity, metadata.rawMetadata, metadata.song, metadata.artist)
        }
    }
}
