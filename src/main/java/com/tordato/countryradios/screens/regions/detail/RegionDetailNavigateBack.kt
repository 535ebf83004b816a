/*
 * A callable for the toolbar back action: each call logs the back click, then navigates up using
 * the NavController found from the given view.
 */
package com.tordato.countryradios.screens.regions.detail

import android.view.View
import androidx.navigation.findNavController

class RegionDetailNavigateBack(
    private val fragment: RegionDetailFragment,
    private val view: View,
) : () -> Unit {
    override fun invoke() {
        fragment.analyticsManager.clickedBackToolbar()
        view.findNavController().navigateUp()
    }
}
