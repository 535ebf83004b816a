package com.tordato.countryradios.screens.home.nearme

import com.garlano.mytuner.dataprovider.db.objects.Radio

/** What the near-me screen shows. */
sealed class NearMeUiState {
    object Loading : NearMeUiState()

    /** No location permission yet: the explanation and Continue. */
    object RequestPermissionFirstTime : NearMeUiState()

    /** No permission after asking, or no location known: the message and retry. */
    object FailedLocation : NearMeUiState()

    class FailedUnknown(val error: Throwable) : NearMeUiState()

    /** The radios near the device, the nearest first. */
    class Success(val data: List<Radio>) : NearMeUiState()
}
