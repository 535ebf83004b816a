package com.garlano.ituner.analytics2

import android.app.Application
import android.content.Context
import androidx.core.os.bundleOf
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.google.firebase.analytics.FirebaseAnalytics
import emisoras.dominicanas.online.radio.R

/** Menu choices and the user properties that go with every analytics report. */
class AnalyticsHelper(private val application: Application) {

    private val analytics get() = FirebaseAnalytics.getInstance(application)

    /** A menu row or header button chosen, by its id's name. */
    fun trackEventSelectedMenu(menuId: Int) =
        analytics.logEvent("SELECTED_MENU", bundleOf("menu" to application.resources.getResourceEntryName(menuId)))

    /** The settings reported with the events: the list presentation (grid or list). */
    fun changeReportingParameters(context: Context) = analytics.setUserProperty("list_presentation",
        if (PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_best_list_is_grid, true)) "grid" else "list")
}
