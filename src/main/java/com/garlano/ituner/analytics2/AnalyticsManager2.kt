package com.garlano.ituner.analytics2

import android.content.Context
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Reports what the user does: each call sends one named event, with its parameters, to the
 * analytics backend.
 */
class AnalyticsManager2(private val context: Context) {

    private fun event(name: String, vararg params: Pair<String, Any?>) {
        FirebaseAnalytics.getInstance(context).logEvent(name, if (params.isEmpty()) null else bundleOf(*params))
    }

    fun clickedSuggestionsNotificationPlayable(position: Int) = event("V2_CLICKED_SUGGESTIONS_NOTIFICATION_PLAYABLE", "position" to position)

    fun clickedSuggestionsNotificationListen() = event("V2_CLICKED_SUGGESTIONS_NOTIFICATION_LISTEN")

    // the players
    fun openedPlayerDetail() = event("V2_OPENED_PLAYER_DETAIL")

    fun firstSessionFirstClickPlay() = event("V2_FIRST_SESSION_FIRST_CLICK_PLAY")

    // the list/grid toggle
    fun clickedListingGrid() = event("V2_CLICKED_LISTING_GRID")

    fun clickedListingList() = event("V2_CLICKED_LISTING_LIST")

    // the suggestions notification
    fun shownSuggestionsNotification() = event("V2_SHOWN_SUGGESTIONS_NOTIFICATION")

    // search
    fun usedSearch() = event("V2_USED_SEARCH")

    fun clickedBackToolbar() = event("V2_CLICKED_BACK_TOOLBAR")

    // the regions list and region detail
    enum class FirstSessionClicks { RegionListDetail }

    fun firstSessionAnyClick(click: FirstSessionClicks) = event("V2_FIRST_SESSION_ANY_CLICK", "click" to click.name)

    fun firstSessionFirstClickInRegions() = event("V2_FIRST_SESSION_FIRST_CLICK_IN_REGIONS")

    fun viewedRegionList() = event("V2_VIEWED_REGION_LIST")

    fun viewedRegionDetail() = event("V2_VIEWED_REGION_DETAIL")
    // settings
    fun clickedBatteryPreference() = event("V2_CLICKED_BATTERY_PREFERENCE")

    fun changedClockModeSetting(enabled: Boolean) = event("V2_CHANGED_CLOCK_MODE_SETTING", "enabled" to enabled)

    fun usedAlarm() = event("V2_USED_ALARM")

    // the near-me location permission, with the remote popup mode it was asked under
    fun permissionLocationGranted(popupLocation: String) = event("V2_PERMISSION_LOCATION_GRANTED", "popup_location" to popupLocation)

    fun permissionLocationRejected(popupLocation: String) = event("V2_PERMISSION_LOCATION_REJECTED", "popup_location" to popupLocation)

    // the world screens
    fun viewedWorldRadiosMainTop() = event("V2_VIEWED_WORLD_MAIN_TOP")

    fun viewedWorldRadiosByCountry() = event("V2_VIEWED_WORLD_BY_COUNTRY")

    fun viewedWorldRadiosByGenre() = event("V2_VIEWED_WORLD_BY_GENRE")

    fun viewedWorldRadiosByAnyList() = event("V2_VIEWED_WORLD_BY_ANY_LIST")
}
