/*
 * Gives the view model store owned by a lazily resolved back stack entry, resolving the entry on
 * first call.
 */
package com.tordato.countryradios.screens.search

import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavBackStackEntry
import kotlin.Lazy

class NavGraphSearchViewModelStoreProvider(
    private val backStackEntry: Lazy<NavBackStackEntry>
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore = backStackEntry.value.viewModelStore
}
