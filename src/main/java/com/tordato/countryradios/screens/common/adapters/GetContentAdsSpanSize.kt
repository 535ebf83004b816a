package com.tordato.countryradios.screens.common.adapters

import android.content.res.Resources
import emisoras.dominicanas.online.radio.R

/** How many grid columns a native-ad row takes. */
interface GetContentAdsSpanSize {
    /** [everyOther]: ads are placed among grid cells (else among list rows). */
    operator fun invoke(resources: Resources, everyOther: Boolean): Int

    /** The whole row, of the list's column count. */
    object FullRow : GetContentAdsSpanSize {
        override fun invoke(resources: Resources, everyOther: Boolean): Int = resources.getInteger(R.integer.v_best_span_total)
    }
}
