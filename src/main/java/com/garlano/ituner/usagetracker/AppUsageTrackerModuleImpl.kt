/*
 * Keeps app-usage and rating-prompt state in the app's preferences through PreferencesHelpers.
 * Each property reads one setting, with 0, false or an empty string as the default when it is
 * absent, and each method writes one setting or a batch of them. Nothing is cached, so every read
 * goes back to preferences, and increments read the current value before writing the new one.
 * sessionStarted and setPlayTimes write their keys in one batch edit, while
 * setFirstSessionProperties writes three settings one after another.
 */
package com.garlano.ituner.usagetracker

import android.app.Application

import androidx.annotation.StringRes

import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers

class AppUsageTrackerModuleImpl(
        private val application: Application) : AppUsageTrackerModule {

    /**
     * Turns a string resource id into the preference key text, because the put calls inside a
     * batch block take a String key rather than a resource id.
     */
    private fun key(@StringRes res: Int): String = application.getString(res)

    /**
     * 0 means no exit is recorded, and sessionStarted writes 0 here for each new session.
     */
    override val lastExitedAppTimestamp: Long
        get() = PreferencesHelpers.getLongSetting(application, R.string.pref_key_other_last_left_app_at, 0)

    override val sessionStartedTimestamp: Long
        get() = PreferencesHelpers.getLongSetting(application, R.string.pref_key_other_started_last_session_at, 0)

    override val totalPlayTime: Long
        get() = PreferencesHelpers.getLongSetting(application, R.string.pref_key_other_played_time, 0)

    override val sessionsCount: Int
        get() = PreferencesHelpers.getIntSetting(application, R.string.pref_key_other_sessions_count, 0)

    override val sessionPlayTime: Long
        get() = PreferencesHelpers.getLongSetting(application, R.string.pref_key_other_session_played_time, 0)

    /**
     * sessionsCount is read before the batch is applied, so a stored count of 4 is written as 5.
     */
    override fun sessionStarted(timestamp: Long) {
        PreferencesHelpers.setBatchSettings(application) {
            putInt(key(R.string.pref_key_other_sessions_count), sessionsCount + 1)
            putLong(key(R.string.pref_key_other_started_last_session_at), timestamp)
            // The last-exit time, session play time, rater play count and rater error flag are
            // reset so they describe only the new session.
            putLong(key(R.string.pref_key_other_last_left_app_at), 0)
            putLong(key(R.string.pref_key_other_session_played_time), 0)
            putInt(key(R.string.pref_key_other_rater_successfull_plays), 0)
            putBoolean(key(R.string.pref_key_other_rater_errors), false)
        }
    }

    override fun sessionStopped(timestamp: Long) {
        PreferencesHelpers.setLongSetting(application, R.string.pref_key_other_last_left_app_at, timestamp)
    }

    /**
     * Both values are overwritten, not added to, so callers pass totals they have already summed,
     * for example a stored total of 3000 plus 600 passed as 3600.
     */
    override fun setPlayTimes(playedTime: Long, sessionPlayedTime: Long) {
        PreferencesHelpers.setBatchSettings(application) {
            putLong(key(R.string.pref_key_other_played_time), playedTime)
            putLong(key(R.string.pref_key_other_session_played_time), sessionPlayedTime)
        }
    }

    override val smartphoneZappingCounter: Long
        get() = PreferencesHelpers.getLongSetting(application, R.string.pref_key_other_smartphone_zapping_counter, 0)

    override val raterSuccessfulPlayCount: Int
        get() = PreferencesHelpers.getIntSetting(application, R.string.pref_key_other_rater_successfull_plays, 0)

    override val firstSessionTimestamp: Long
        get() = PreferencesHelpers.getLongSetting(application, R.string.first_session_timestamp, 0)

    override val firstSessionVersionName: String
        get() = PreferencesHelpers.getStringSetting(application, R.string.first_session_version_name, "")

    override val raterLastDisplayedSession: Int
        get() = PreferencesHelpers.getIntSetting(application, R.string.pref_key_other_rater_last_session, 0)

    override fun hasSetFirstSessionProperties(): Boolean =
        PreferencesHelpers.getBooleanSetting(application, R.string.first_session_properties_complete, false)

    override fun hasExecutedFirstClick(): Boolean =
        PreferencesHelpers.getBooleanSetting(application, R.string.first_session_first_click_complete, false)

    override fun hasRaterReceivedStreamError(): Boolean =
        PreferencesHelpers.getBooleanSetting(application, R.string.pref_key_other_rater_errors, false)

    override fun wasRaterUsedBefore(): Boolean =
        PreferencesHelpers.getBooleanSetting(application, R.string.pref_key_other_rater_dismissed, false)

    /**
     * The completion flag is written last, after the timestamp and the version name.
     */
    override fun setFirstSessionProperties(timestamp: Long, versionName: String) {
        PreferencesHelpers.setLongSetting(application, R.string.first_session_timestamp, timestamp)
        PreferencesHelpers.setStringSetting(application, R.string.first_session_version_name, versionName)
        PreferencesHelpers.setBooleanSetting(application, R.string.first_session_properties_complete, true)
    }

    override fun disableFirstClick() {
        PreferencesHelpers.setBooleanSetting(application, R.string.first_session_first_click_complete, true)
    }

    override fun raterDisplayed(session: Int) =
        PreferencesHelpers.setIntSetting(application, R.string.pref_key_other_rater_last_session, session)

    /**
     * When the counter is still 0 it starts from the rater play count: a counter of 0 with 3 plays
     * writes 4, and a counter of 7 writes 8 whatever the play count is.
     */
    override fun incrementSmartphoneZappingCounter() {
        val current = smartphoneZappingCounter
        val start = if (current == 0L) { raterSuccessfulPlayCount.toLong() } else{ current }
        PreferencesHelpers.setLongSetting(application, R.string.pref_key_other_smartphone_zapping_counter, start + 1)
    }

    /**
     * Reads the stored count and writes it back plus one, so 2 becomes 3.
     */
    override fun incrementRaterSuccessfulPlayCount() =
        PreferencesHelpers.setIntSetting(application, R.string.pref_key_other_rater_successfull_plays, raterSuccessfulPlayCount + 1)

    override fun raterReceivedStreamError() =
        PreferencesHelpers.setBooleanSetting(application, R.string.pref_key_other_rater_errors, true)

    override fun raterUsed() =
        PreferencesHelpers.setBooleanSetting(application, R.string.pref_key_other_rater_dismissed, true)

    /**
     * Only Radio instances are stored, so null or any other Playable leaves the previous radio id
     * unchanged.
     */
    override fun setLastHeardStation(playable: Playable?) {
        if (playable is Radio) { PreferencesHelpers.setLongSetting(application, R.string.pref_key_other_previous_radio_id, playable.objectId) }
    }
}
