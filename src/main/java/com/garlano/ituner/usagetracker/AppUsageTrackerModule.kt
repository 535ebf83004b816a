/*
 * Declares a store of app-usage counters: session and first-launch timestamps, play times, a
 * zapping counter and the state of the rating prompt. Implementations take in events through the
 * start, stop, increment and flag methods and report the results as read-only properties.
 */
package com.garlano.ituner.usagetracker

import com.garlano.mytuner.dataprovider.db.objects.Playable

/** Usage counters of the app: sessions, play time, first session and rater state. */
interface AppUsageTrackerModule {
    val lastExitedAppTimestamp: Long
    val sessionStartedTimestamp: Long
    val totalPlayTime: Long
    val sessionsCount: Int
    val sessionPlayTime: Long
    val smartphoneZappingCounter: Long
    val raterSuccessfulPlayCount: Int
    val firstSessionTimestamp: Long
    val firstSessionVersionName: String
    val raterLastDisplayedSession: Int

    fun sessionStarted(timestamp: Long)
    fun sessionStopped(timestamp: Long)
    fun setPlayTimes(playedTime: Long, sessionPlayedTime: Long)
    fun hasSetFirstSessionProperties(): Boolean
    fun hasExecutedFirstClick(): Boolean
    fun hasRaterReceivedStreamError(): Boolean
    fun wasRaterUsedBefore(): Boolean
    fun setFirstSessionProperties(timestamp: Long, versionName: String)
    fun disableFirstClick()
    fun raterDisplayed(session: Int)
    fun incrementSmartphoneZappingCounter()
    fun incrementRaterSuccessfulPlayCount()
    fun raterReceivedStreamError()
    fun raterUsed()
    fun setLastHeardStation(playable: Playable?)
}
