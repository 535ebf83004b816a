/*
 * A settings row that shows the sleep-timer duration, a play/pause button and a "Stopping at"
 * time. When attached to the hierarchy it loads the duration and start timestamp from shared
 * preferences and treats a positive timestamp as a running timer. Tapping the duration defers to
 * the PropertyClicked listener. Tapping play/pause toggles the state, refreshes the icon and
 * label, persists the timestamp, then reports either the computed stop time or the stop.
 * isBindingViewHolder makes saveData skip writes while a row is being bound.
 */
package com.tordato.countryradios.preference.sleeptimer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.content.edit
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceViewHolder
import com.garlano.ituner.utils.Utils
import com.tordato.countryradios.databinding.PreferenceSleepTimerBinding
import emisoras.dominicanas.online.radio.R
import java.text.DateFormat
import java.util.Date

class SleepTimerPreference(context: Context, attrs: AttributeSet) : Preference(context, attrs) {

    @JvmField var isTimerActive: Boolean = false
    /**
     * Wall-clock milliseconds when the timer started; 0 marks a stopped timer, both here and in
     * storage.
     */
    @JvmField var startedTimestamp: Long = 0

    /**
     * True only while onBindViewHolder runs, so any saveData call made during binding writes
     * nothing.
     */
    var isBindingViewHolder: Boolean = false
    var binding: PreferenceSleepTimerBinding? = null
    var sleepTimerMinutes: Int = 0

    @JvmField var listener: PropertyClicked? = null

    init {
        layoutResource = R.layout.preference_sleep_timer
    }

    override fun onAttachedToHierarchy(preferenceManager: PreferenceManager) {
        super.onAttachedToHierarchy(preferenceManager)

        val sharedPreferences = sharedPreferences
        // The !! throws if the preference has no SharedPreferences. A missing duration defaults to
        // 15 minutes. saveData never writes the duration back.
        sleepTimerMinutes = sharedPreferences!!.getInt(context.getString(R.string.pref_key_sleep_timer_duration), 15)
        startedTimestamp = sharedPreferences.getLong(context.getString(R.string.pref_key_sleep_timer_started_timestamp), 0)
        isTimerActive = startedTimestamp > 0
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        binding = PreferenceSleepTimerBinding.bind(holder.itemView)

        isBindingViewHolder = true

        val total = sleepTimerMinutes * 60
        val labelDuration = Utils.makeDurationMinutesString(total)
        binding!!.sleepTimerDuration.text = labelDuration

        updatePlayPauseVisibility()
        updateStopLabel()

        binding!!.sleepTimerDuration.setOnClickListener { v ->
            val key = v.context.getString(R.string.pref_key_sleep_timer_duration)
            listener?.onDurationClicked(sleepTimerMinutes, key)
        }

        binding!!.playPauseButton.setOnClickListener {
            // Flips the state. Starting stamps the current time and stopping resets the timestamp
            // to 0, so the label and the saved value agree.
            val isActivatingFromButton = !isTimerActive
            isTimerActive = isActivatingFromButton
            startedTimestamp = if (isActivatingFromButton) System.currentTimeMillis() else 0

            updatePlayPauseVisibility()
            updateStopLabel()
            saveData()

            if (isActivatingFromButton) {
                // Stop time is start plus minutes in milliseconds; multiplying by a Long keeps it
                // from overflowing Int. For example, a start at T with 15 minutes gives T +
                // 900000.
                listener?.onTimerStarted(startedTimestamp + (sleepTimerMinutes * 60) * 1000.toLong())
            } else {
                listener?.onTimerStopped()
            }
        }

        isBindingViewHolder = false
    }

    /**
     * Persists only the start timestamp, writing 0 whenever the timer is inactive.
     */
    fun saveData() {
        if (isBindingViewHolder) return
        val sharedPreferences = sharedPreferences ?: return

        sharedPreferences.edit {
            putLong(context.getString(R.string.pref_key_sleep_timer_started_timestamp), if (isTimerActive) startedTimestamp else 0)
        }
    }

    fun updatePlayPauseVisibility() {
        val icon = if (isTimerActive) com.garlano.itunerlib.R.drawable.mytuner_vec_pause else com.garlano.itunerlib.R.drawable.mytuner_vec_play
        binding!!.playPauseButton.setImageResource(icon)
        // The duration can't be edited while the timer runs, so the reported stop time stays
        // consistent.
        binding!!.sleepTimerDuration.isEnabled = !isTimerActive
    }

    fun updateStopLabel() {
        if (!isTimerActive) {
            // INVISIBLE rather than GONE keeps the row's layout height stable.
            binding!!.stoppingAt.visibility = View.INVISIBLE
            return
        }
        val stopMs = startedTimestamp + (sleepTimerMinutes * 60) * 1000.toLong()
        val stopTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(stopMs))
        binding!!.stoppingAt.visibility = View.VISIBLE
        binding!!.stoppingAt.text = "Stopping at $stopTime"
    }

    interface PropertyClicked {
        fun onDurationClicked(value: Int, key: String)
        fun onTimerStarted(stopTime: Long)
        fun onTimerStopped()
    }
}
