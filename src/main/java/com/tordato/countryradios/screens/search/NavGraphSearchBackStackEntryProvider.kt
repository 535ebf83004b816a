/*
 * Returns, on each call, the search graph's back stack entry, found through the given fragment's
 * navigation controller.
 */
package com.tordato.countryradios.screens.search

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import emisoras.dominicanas.online.radio.R

class NavGraphSearchBackStackEntryProvider(
    private val navGraphViewModels: Fragment
) : () -> Any {

    override fun invoke(): Any = navGraphViewModels.findNavController().getBackStackEntry(R.id.cr_nav_search_graph)
}
