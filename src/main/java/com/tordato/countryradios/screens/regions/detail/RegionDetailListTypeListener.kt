/*
 * Applies a grid or list switch for the region detail list. The adapter's display mode is updated
 * and the choice is saved as a boolean preference. A presentation-changed event is then sent
 * through EventsHelper, and the matching analytics click is logged.
 */
package com.tordato.countryradios.screens.regions.detail

import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.screens.common.listingtype.ListingTypeMenuController
import emisoras.dominicanas.online.radio.R

class RegionDetailListTypeListener(private val fragment: RegionDetailFragment) : ListingTypeMenuController.OnListTypeChanged {
    override fun onTypeChanged(newIsGrid: Boolean) {
        // With no adapter yet, the mode is not applied here, but the preference, event and
        // analytics still run.
        fragment.adapter?.isGridModeEnabled = newIsGrid

        val application = fragment.requireActivity().application
        val analyticsManager = fragment.analyticsManager

        PreferencesHelpers.setBooleanSetting(application, R.string.pref_key_best_list_is_grid, newIsGrid)
        EventsHelper.sendEvent(application, "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")

        if (newIsGrid) analyticsManager.clickedListingGrid() else analyticsManager.clickedListingList()
    }
}
