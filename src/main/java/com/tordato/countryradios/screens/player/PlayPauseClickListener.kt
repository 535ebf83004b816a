/*
 * Play or pause button handler for the sliding player, picking an action from the controller's
 * current state and then running the ad and play hooks.
 */
package com.tordato.countryradios.screens.player

import android.view.View
import androidx.core.os.bundleOf
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.tordato.countryradios.CountryRadiosApplication

class PlayPauseClickListener(private val activity: SlidingPlayerActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.mediaControllerCompat?.let {
            // Set only on paths that start playback, so pausing never counts as a play.
            var userWantsToListenToStation = false
            // Loading counts as playing, so a click while buffering pauses.
            if (PlaybackStateUtils.isLoadingOrPlaying(it.playbackState)) {
                it.transportControls.pause()
            } else if (it.metadata != null) {
                userWantsToListenToStation = true
                it.transportControls.play()
            } else {
                // With no metadata loaded, it falls back to the auto-play radio; if that is null
                // too, nothing plays and the flag stays false.
                activity.autoPlayRadio.value?.let { currentRadio ->
                    userWantsToListenToStation = true
                    it.transportControls.playFromMediaId(
                        currentRadio.mediaID,
                        bundleOf("tordato.STATISTICS" to "MINI_PLAYER")
                    )
                }
            }

            // An interstitial is requested on every click with a controller, including pauses.
            AdManager.showInterstitial()
            if (userWantsToListenToStation) {
                CountryRadiosApplication.instance.let { instance ->
                    // Both calls start their own work on the IO dispatcher
                    instance.facebookGoalEvents.checkReachedFourZappings()
                    instance.clickedPlayUseCase.invoke()
                }
            }
        }
    }
}
