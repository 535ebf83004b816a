package com.tordato.countryradios.screens.home.nearme

import android.app.Application
import com.garlano.ituner.MyApplication
import com.tordato.countryradios.screens.common.usecases.listingtype.ChangeListingTypeUseCase

/** The lists' presentation chosen (grid or list), as the main header's toggle changes it. */
class ListingOptionsHelper(application: Application) {

    private val changeListingType = ChangeListingTypeUseCase(application, MyApplication.instance.analyticsManager)

    fun setGridEnabled() = changeListingType(true)

    fun setListEnabled() = changeListingType(false)
}
