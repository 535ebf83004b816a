package com.tordato.countryradios.screens.locals

import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.navOptions
import emisoras.dominicanas.online.radio.R

/** Opens the destination that LocalsViewModel names, in place of the proxy. */
class LocalsNavigation(private val navController: NavController) : Observer<Int> {

    override fun onChanged(value: Int) {
        navController.navigate(value, null, navOptions {
            popUpTo(R.id.locals) { inclusive = true }
            launchSingleTop = true
        })
    }
}
