package com.tordato.countryradios.screens.main

import androidx.lifecycle.ViewModel

/** The main activity's state shared by its screens (scoped to the activity). */
class MainViewModel : ViewModel()
