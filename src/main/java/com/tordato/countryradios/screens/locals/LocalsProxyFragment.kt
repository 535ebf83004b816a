/*
 * Shows only a loading placeholder view and, once attached, forwards navigation events from a
 * lazily created LocalsViewModel to a LocalsNavigation handler. That handler is built around the
 * value obtained from com.facebook.appevents.codeless.i.J for this fragment.
 */
package com.tordato.countryradios.screens.locals

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.navigation.fragment.l
import com.tordato.countryradios.fragments.OwnerProducer
import com.tordato.countryradios.fragments.OwnerValueProducer
import com.tordato.countryradios.screens.home.nearme.NearMeFactory
import emisoras.dominicanas.online.radio.R

class LocalsProxyFragment : Fragment() {
    /**
     * The owner is resolved once by the outer lazy and shared by the store and extras producers.
     * The view model itself is built on first access, which happens in onAttach.
     */
    private val viewModel: LocalsViewModel by lazy(OwnerProducer(this, 1)).let { owner ->
        ViewModelLazy(
            LocalsViewModel::class,
            OwnerValueProducer(owner, 2),
            NearMeFactory(9),
            OwnerValueProducer(owner, 3)
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val navController = com.facebook.appevents.codeless.i.J(this)
        // The fragment itself, not its view, is the lifecycle owner here because no view exists
        // yet during onAttach. LiveData delivers events only while the fragment is at least
        // STARTED.
        viewModel.navigationEvent.observe(this, l(8, LocalsNavigation(navController, 0)))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.loading_placeholder, container, false)
    }
}
