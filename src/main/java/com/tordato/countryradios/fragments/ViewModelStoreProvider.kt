/*
 * Supplies the view-model store of a navigation back-stack entry, resolving the lazy entry on
 * first call.
 */
package com.tordato.countryradios.fragments

import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavBackStackEntry

class ViewModelStoreProvider(private val backStackEntryDelegate: Lazy<NavBackStackEntry>) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return backStackEntryDelegate.value.viewModelStore
    }
}
