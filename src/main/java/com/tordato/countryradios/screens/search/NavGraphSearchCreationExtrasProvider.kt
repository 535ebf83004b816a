/*
 * Gives the default view model creation extras of a lazily resolved back stack entry, resolving it
 * on first call.
 */
package com.tordato.countryradios.screens.search

import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavBackStackEntry
import kotlin.Lazy

class NavGraphSearchCreationExtrasProvider(
    private val backStackEntry: Lazy<NavBackStackEntry>
) : () -> CreationExtras {

    override fun invoke(): CreationExtras = backStackEntry.value.defaultViewModelCreationExtras
}
