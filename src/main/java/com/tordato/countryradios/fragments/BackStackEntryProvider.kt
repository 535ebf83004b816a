/*
 * Looks up the search graph's back stack entry through the given fragment's nav controller, as a
 * function object, each time it is invoked.
 */
package com.tordato.countryradios.fragments

import androidx.navigation.fragment.NavHostFragment
import androidx.fragment.app.Fragment
import androidx.navigation.NavBackStackEntry
import emisoras.dominicanas.online.radio.R

/**
 * The lookup waits until invoke, so it needs the fragment attached to a nav host only then.
 */
class BackStackEntryProvider(private val thisNavGraphViewModels: Fragment) : () -> NavBackStackEntry {
    override fun invoke(): NavBackStackEntry {
        val navGraphViewModelId: Int = R.id.cr_nav_search_graph
        // getBackStackEntry throws if the search graph is not on the back stack.
        val backStackEntry = NavHostFragment.findNavController(thisNavGraphViewModels).getBackStackEntry(navGraphViewModelId)
        return backStackEntry
    }
}
