package com.tordato.countryradios.common.usecases

import com.garlano.ituner.MyApplication
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The user asked to play something. The first such tap of the first session, unless a screen
 * already counted its own first click, is the session's first click.
 */
class ClickedPlayUseCase(private val app: MyApplication) {

    @OptIn(DelicateCoroutinesApi::class)
    operator fun invoke() {
        GlobalScope.launch(Dispatchers.IO) {
            val tracker = app.appUsageTrackerModule
            if (tracker.sessionsCount <= 1 && !tracker.hasExecutedFirstClick()) {
                tracker.disableFirstClick()
                app.analyticsManager.firstSessionFirstClickPlay()
            }
        }
    }
}
