package com.tordato.countryradios.remoteconfig.nearme

/**
 * When the near-me screen asks again for the location permission (SHOW_LOCATION_POPUP_SETTINGS):
 * the remote value's popup_location is the position's ordinal.
 */
class NearMePopupRemoteConfig(val position: PopupPosition, val showAtSession: Int) {

    /** The remote popup_location: [position]'s ordinal. */
    val popupLocation: Int get() = position.ordinal

    enum class PopupPosition { NONE, APP_SETTINGS_ON_DENIAL, ON_START, ON_RESUME }

    companion object {
        @JvmField
        val DEFAULT = NearMePopupRemoteConfig(PopupPosition.NONE, 0)
    }
}

/** A popup_location as the analytics report it: its position's name. */
fun Int.toAnalytics(): String = NearMePopupRemoteConfig.PopupPosition.values()[this].name
