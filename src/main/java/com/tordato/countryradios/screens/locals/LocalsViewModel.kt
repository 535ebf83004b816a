package com.tordato.countryradios.screens.locals

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garlano.ituner.location.MytunerLocationManager
import emisoras.dominicanas.online.radio.R

/**
 * Where the local stations are (the "stations" link): the radios near the device when the app may
 * read its location, else the country's stations on the home tab. The value is a destination id.
 */
class LocalsViewModel(application: Application) : AndroidViewModel(application) {

    val navigationEvent: LiveData<Int> = MutableLiveData(
        if (MytunerLocationManager.hasCoarseOrFinePermission(application)) R.id.tab_near_me else R.id.tab_home
    )
}
