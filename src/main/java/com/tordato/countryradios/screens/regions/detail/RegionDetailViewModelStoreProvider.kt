/*
 * Supplies a ViewModelStore on demand from a lazily resolved owner. The Lazy is read only inside
 * invoke, so building this provider does not resolve the owner.
 */
package com.tordato.countryradios.screens.regions.detail

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class RegionDetailViewModelStoreProvider(private val ownerDelegate: Lazy<ViewModelStoreOwner>) :
    () -> ViewModelStore {

    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore
}
