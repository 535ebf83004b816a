package com.tordato.countryradios.screens.home

import androidx.fragment.app.Fragment
import emisoras.dominicanas.online.radio.R

/** The home tab: the country's home tabs. */
class HomeFragment : Fragment(R.layout.cr_fragment_home)
