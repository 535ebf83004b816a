/*
 * Returns the ViewModelStore of a lazily resolved owner, so the owner is only created when the
 * store is first requested.
 */
package com.tordato.countryradios.screens.podcasts

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class PodcastDetailViewModelStoreProvider(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore {
        return ownerDelegate.value.viewModelStore
    }
}
