package com.tordato.countryradios.screens.world.filterlist

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import emisoras.dominicanas.online.radio.R

/** The filter list's actions (as Safe Args would write them). */
object WorldPlayablesFilterListFragmentDirections {
    fun actionWorldPlayablesFilterListFragmentToSearchFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_worldPlayablesFilterListFragment_to_searchFragment)
}
