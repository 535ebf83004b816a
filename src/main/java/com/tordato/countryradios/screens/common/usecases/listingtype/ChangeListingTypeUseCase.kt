/*
 * Applies the user's choice of list or grid. It saves the choice to preferences, broadcasts that
 * the presentation changed and reports the choice to analytics.
 */
package com.tordato.countryradios.screens.common.usecases.listingtype

import android.app.Application
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import emisoras.dominicanas.online.radio.R

/**
 * The user picked list or grid: the choice is saved, the other lists are told
 * (LIST_PRESENTATION_TYPE_CHANGED) and it is reported.
 */
class ChangeListingTypeUseCase(private val app: Application, private val analytics: AnalyticsManager2) {

    class Params(val isGrid: Boolean) {
        companion object {
            /**
             * The argument is inverted: from(true) means "show as a list", so it gives isGrid =
             * false.
             */
            fun from(shouldBeAsList: Boolean) = Params(!shouldBeAsList)
        }
    }

    /**
     * Does the same as calling the use case with params.isGrid.
     */
    fun execute(params: Params) = invoke(params.isGrid)

    operator fun invoke(isGrid: Boolean) {
        // The preference is written before the event is sent. Receivers such as
        // HomeTabItemFragment.listFormatChanged read this preference, so they see the new value.
        PreferencesHelpers.setBooleanSetting(app, R.string.pref_key_best_list_is_grid, isGrid)
        // This action string is the one HomeTabItemFragment registers for as
        // LIST_PRESENTATION_TYPE_CHANGED.
        EventsHelper.sendEvent(app, "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")
        if (isGrid) analytics.clickedListingGrid() else analytics.clickedListingList()
    }
}
