/*
 * Applies generic UI events to the search results list, either refreshing every row or switching
 * between grid and list presentation.
 */
package com.tordato.countryradios.fragments

import com.tordato.countryradios.screens.common.UiGenericEvent

class UiEventObserver(private val fragment: SearchResultsFullFragment) : (UiGenericEvent) -> Unit {
    override fun invoke(event: UiGenericEvent) {
        if (event == UiGenericEvent.UserSelectableChanged)
            // Marks the whole range, 0 to itemCount, as changed with the payload true, so visible
            // rows are rebound.
            fragment.adapter?.let { it.notifyItemRangeChanged(0, it.itemCount, true) }
        else if (event == UiGenericEvent.ListPresentationTypeChanged) {
            // Read once so the menu icons and the adapter get the same mode.
            val isGridMode = fragment.isGridModeEnabled
            fragment.listingTypeMenuController.updateIcons(isGridMode)
            fragment.adapter?.isGridModeEnabled = isGridMode
            fragment.adapter?.refreshLayoutForNativeAds(fragment.requireContext())
        }
    }
}
