/*
 * Handles taps on radio rows in a region's detail list. A tap may log a first-session analytics
 * event, then asks the media controller to play the radio, tagging the request with the region.
 * After that it shows an interstitial and reports goal events. A favorite tap toggles the radio
 * and reports an event only when the toggle returns true.
 */
package com.tordato.countryradios.screens.regions.detail

import android.os.Bundle
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.AdManager
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.common.usecases.ClickedPlayUseCase
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter

class RegionDetailItemListener(private val fragment: RegionDetailFragment) : HomeTabItemAdapter.OnItemActionListener<Radio> {
    override fun onItemClicked(item: Radio) {
        val appUsageTrackerModule = MyApplication.instance.appUsageTrackerModule

        // The event is logged only while sessionsCount is at most 1 and hasExecutedFirstClick is
        // false; disableFirstClick runs first in that branch.
        if (appUsageTrackerModule.sessionsCount <= 1 && !appUsageTrackerModule.hasExecutedFirstClick()) {
            appUsageTrackerModule.disableFirstClick()
            fragment.analyticsManager.firstSessionFirstClickInRegions()
        }

        // If mediaController is null, the whole block is skipped: nothing plays, no interstitial
        // shows and no goal events are sent.
        fragment.mediaBrowserConnection.mediaController?.apply {
            // The one-entry bundle tags the play request with its source, for example regionId 7
            // gives "RADIOLIST:7".
            val bundle = Bundle(1).apply {
                putString(
                    "tordato.STATISTICS",
                    String.format("RADIOLIST:%s", fragment.regionId)
                )
            }
            transportControls.playFromMediaId(item.mediaID, bundle)

            AdManager.showInterstitial()

            CountryRadiosApplication.instance.apply {
                val facebookGoalEvents = facebookGoalEvents

                facebookGoalEvents.checkReachedFourZappings()
                ClickedPlayUseCase(this).invoke()
            }
        }
    }

    override fun onFavoriteClicked(item: Radio) {
        val isFavoriteSelected: Boolean = fragment.favoritesUseCase.toggleFavoriteSync(item)
        if (isFavoriteSelected) {
            CountryRadiosApplication.instance.facebookGoalEvents.addedRadioToFavorites()
        }
    }

    override fun onItemLongClicked() {
        //nothing by now
    }
}
