/*
 * Builds the NavDirections for the genre list's three exits: settings and search carry only an
 * action id, and the filter list also carries an argument bundle.
 */
package com.tordato.countryradios.screens.world.bygenre

import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import emisoras.dominicanas.online.radio.R

/** The genre list's actions (as Safe Args would write them). */
object WorldPlayablesByGenreFragmentDirections {
    fun actionWorldPlayableGenresFragmentToSettingsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_worldPlayableGenresFragment_to_settingsFragment)

    fun actionWorldPlayableGenresFragmentToSearchFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_worldPlayableGenresFragment_to_searchFragment)

    fun actionWorldPlayableGenresFragmentToWorldPlayablesFilterListFragment(
        argGenreId: String?, argCountryId: String?, argName: String?
    ): NavDirections = object : NavDirections {
        override val actionId = R.id.action_worldPlayableGenresFragment_to_worldPlayablesFilterListFragment
        // These keys must match what WorldPlayablesFilterListFragmentArgs.fromBundle checks; all
        // three are put even when null, so its containsKey test passes.
        override val arguments = bundleOf("argGenreId" to argGenreId, "argCountryId" to argCountryId, "argName" to argName)
    }
}
