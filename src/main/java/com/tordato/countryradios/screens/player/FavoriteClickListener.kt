/*
 * Toggles the favourite state of the media now loaded in the player, sending a heart rating
 * through the transport controls and updating the star icon.
 */
package com.tordato.countryradios.screens.player

import android.support.v4.media.RatingCompat
import android.view.View
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.itunerlib.R

class FavoriteClickListener(private val activity: SlidingPlayerActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        MediaMetadataUtils.fromMetadataToId(activity.mediaControllerCompat?.metadata)?.let { mediaId ->
            activity.mediaControllerCompat?.transportControls?.let { transportControls ->
                val shouldFavorite = !activity.mainContentRepository.isFavorite(mediaId)
                transportControls.setRating(RatingCompat.newHeartRating(shouldFavorite))
                val iconId = if (shouldFavorite) {
                    R.drawable.mytuner_vec_star_filled
                } else {
                    R.drawable.mytuner_vec_star
                }
                // The icon is set from the computed state right away.
                activity.binding.ibSpStationFavs.setImageResource(iconId)
            }
        }
    }
}
