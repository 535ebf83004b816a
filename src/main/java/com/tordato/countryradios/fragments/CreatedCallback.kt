/*
 * Runs when the search results fragment is created: with saved state it navigates back up, and
 * otherwise it starts observing the view model.
 */
package com.tordato.countryradios.fragments

import androidx.navigation.fragment.NavHostFragment
import android.os.Bundle

class CreatedCallback(private val savedInstanceState: Bundle?, private val fragment: SearchResultsFullFragment) : () -> Unit {
    override fun invoke() {
        if (savedInstanceState != null) {
            NavHostFragment.findNavController(fragment).navigateUp()
        } else fragment.observeViewModel()
    }
}
