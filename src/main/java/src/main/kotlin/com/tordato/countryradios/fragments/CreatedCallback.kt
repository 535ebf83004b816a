package com.tordato.countryradios.fragments

import app.navigation.support.fragment.helpers.NavControllerFinder
import android.os.Bundle

class CreatedCallback(private val savedInstanceState: Bundle?, private val fragment: SearchResultsFullFragment) : () -> Unit {
    override fun invoke() {
        // After recreation from saved state, this screen leaves instead of observing.
        if (savedInstanceState != null) {
            NavControllerFinder.findNavController(fragment).navigateUp()
        } else fragment.observeViewModel()
    }
}
