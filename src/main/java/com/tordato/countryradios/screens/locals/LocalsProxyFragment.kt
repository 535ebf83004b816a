/*
 * Shows only a loading placeholder view and, once attached, forwards navigation events from a
 * lazily created LocalsViewModel to a LocalsNavigation handler. That handler is built around the
 * fragment's NavController.
 */
package com.tordato.countryradios.screens.locals

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import emisoras.dominicanas.online.radio.R

class LocalsProxyFragment : Fragment() {
    /**
     * The owner is resolved once by the outer lazy and shared by the store and extras producers.
     * The view model itself is built on first access, which happens in onAttach.
     */
    private val viewModel: LocalsViewModel by viewModels()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val navController = findNavController()
        // The fragment itself, not its view, is the lifecycle owner here because no view exists
        // yet during onAttach. LiveData delivers events only while the fragment is at least
        // STARTED.
        viewModel.navigationEvent.observe(this, LocalsNavigation(navController))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.loading_placeholder, container, false)
    }
}
