package com.garlano.ituner.analytics2

import com.facebook.appevents.AppEventsLogger
import com.garlano.ituner.MyApplication
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** Goal events for ad campaigns: each fires once in the app's life. */
class FacebookGoalEvents(private val app: MyApplication) {

    private fun log(name: String) = AppEventsLogger.newLogger(app).logEvent(name)

    /** Counts a zapping (a play the user asked for); reaching the fourth fires the goal. */
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    fun checkReachedFourZappings() {
        GlobalScope.launch(Dispatchers.IO) {
            val tracker = app.appUsageTrackerModule
            // One count at a time, so each reads the count it made
            val (before, after) = synchronized(this@FacebookGoalEvents) {
                tracker.smartphoneZappingCounter.also { tracker.incrementSmartphoneZappingCounter() } to tracker.smartphoneZappingCounter
            }
            if (before < 4 && after >= 4) log("FOUR_ZAPPINGS")
        }
    }

    /** The first radio added to favourites fires the goal. */
    fun addedRadioToFavorites() {
        if (!PreferencesHelpers.getBooleanSetting(app, R.string.pref_key_other_goal_first_favorite, false)) {
            PreferencesHelpers.setBooleanSetting(app, R.string.pref_key_other_goal_first_favorite, true)
            log("FIRST_FAVORITE")
        }
    }
}
