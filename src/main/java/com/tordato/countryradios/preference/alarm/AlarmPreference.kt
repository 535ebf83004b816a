/*
 * A settings row that mirrors three alarm settings: the on/off switch, the alarm time and the
 * chosen weekdays. onAttachedToHierarchy loads them from shared preferences into the fields, and
 * onBindViewHolder must run after it because it pushes those fields into the views and wires the
 * listeners. Toggling the switch or a day updates the fields and calls saveData. The flag
 * isBindingViewHolder keeps those writes from happening while the views are being filled in code.
 * Weekdays are stored as the strings "1" to "7", with "1" meaning Sunday and "7" Saturday. The
 * time is not saved here; tapping it opens AlarmTimeDialogFragment instead.
 */
package com.tordato.countryradios.preference.alarm

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceViewHolder
import com.garlano.ituner.preference.TimePreference
import com.tordato.countryradios.databinding.PreferenceAlarmBinding
import emisoras.dominicanas.online.radio.R
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Calendar
import java.util.LinkedList

class AlarmPreference(context: Context, attrs: AttributeSet?) : Preference(context, attrs) {

    /**
     * Localized short time style, so 07:30 shows as "7:30 AM" in a US English locale.
     */
    val formatter: DateTimeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)

    var alarmEnabled: Boolean = false
    var time: LocalTime? = null
    /**
     * Selected days as strings "1" (Sunday) to "7" (Saturday), the same set that saveData writes
     * back.
     */
    var weekdays: MutableSet<String> = mutableSetOf()

    var binding: PreferenceAlarmBinding? = null

    /**
     * True only while onBindViewHolder sets checked states in code; saveData returns early while
     * it is set.
     */
    var isBindingViewHolder: Boolean = false

    interface PropertyClicked {
        // Fragment whose parent fragment manager shows the time dialog
        val fragment: Fragment
    }

    /**
     * When this is null, tapping the time does nothing.
     */
    var timeClickedListener: PropertyClicked? = null

    init {
        layoutResource = R.layout.preference_alarm
    }

    override fun onAttachedToHierarchy(preferenceManager: PreferenceManager) {
        super.onAttachedToHierarchy(preferenceManager)
        val prefs = sharedPreferences!!

        alarmEnabled = prefs.getBoolean(prefKey(R.string.pref_key_alarm), false)
        // A missing key gives "00:00", so the null branch is reached only if getString itself
        // returns null.
        val timeValue = prefs.getString(prefKey(R.string.pref_key_alarm_time), "00:00")
        time = if (timeValue == null) {
            LocalTime.of(0, 0)
        } else {
            LocalTime.of(TimePreference.getHour(timeValue), TimePreference.getMinute(timeValue))
        }
        // Copied into a new mutable set so later add and remove calls never touch the set that
        // preferences returned.
        weekdays = prefs.getStringSet(prefKey(R.string.pref_key_alarm_days), null)?.toMutableSet()
            ?: mutableSetOf()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        binding = PreferenceAlarmBinding.bind(holder.itemView)

        // This listener is attached before the flag is set, so setting isChecked further down
        // still fires it, but saveData skips the write.
        binding?.alarmOnOff?.setOnCheckedChangeListener { _, isChecked ->
            alarmEnabled = isChecked
            updateIsEnabledDependencies(isChecked)
            saveData()
        }

        isBindingViewHolder = true

        val toggleButtons = arrayOf(
            binding?.monday,
            binding?.tuesday,
            binding?.wednesday,
            binding?.thursday,
            binding?.friday,
            binding?.saturday,
            binding?.sunday
        )

        // The layout lists the days Monday to Sunday; this copy can be reordered before the views
        // are added back.
        val iterator = LinkedList(toggleButtons.toList())

        // For some locales (e.g: "en-US"), the first day of week is Sunday.
        val calendar = Calendar.getInstance()
        // With a US locale, Sunday is taken off the end and put in front, so the row reads Su Mo
        // Tu We Th Fr Sa.
        if (calendar.firstDayOfWeek == Calendar.SUNDAY) {
            // So... if the first day of the week is Sunday, we leave in the first position
            // the Sunday button and not the Monday. (View has been ordered by Monday -> Sunday)
            iterator.removeLast()
            iterator.addFirst(binding?.sunday)
        }

        // Remove all the current toggles
        binding!!.weekdays.removeAllViews()

        // Add the toggles, considering index [0] always as the first day
        iterator.forEach {
            binding!!.weekdays.addView(it)
        }

        binding!!.monday.apply {
            // The label is the first two characters of the localized name, for example "Monday"
            // becomes "Mo", and the same text is used for both states.
            val label = this@AlarmPreference.context.getString(com.garlano.itunerlib.R.string.TRANS_WEEKDAY_MONDAY).take(2)
            textOn = label
            textOff = label
        }

        binding!!.tuesday.apply {
            val label = this@AlarmPreference.context.getString(com.garlano.itunerlib.R.string.TRANS_WEEKDAY_TUESDAY).take(2)
            textOn = label
            textOff = label
        }

        binding!!.wednesday.apply {
            val label = this@AlarmPreference.context.getString(com.garlano.itunerlib.R.string.TRANS_WEEKDAY_WEDNESDAY).take(2)
            textOn = label
            textOff = label
        }

        binding!!.thursday.apply {
            val label = this@AlarmPreference.context.getString(com.garlano.itunerlib.R.string.TRANS_WEEKDAY_THURSDAY).take(2)
            textOn = label
            textOff = label
        }

        binding!!.friday.apply {
            val label = this@AlarmPreference.context.getString(com.garlano.itunerlib.R.string.TRANS_WEEKDAY_FRIDAY).take(2)
            textOn = label
            textOff = label
        }

        binding!!.saturday.apply {
            val label = this@AlarmPreference.context.getString(com.garlano.itunerlib.R.string.TRANS_WEEKDAY_SATURDAY).take(2)
            textOn = label
            textOff = label
        }

        binding!!.sunday.apply {
            val label = this@AlarmPreference.context.getString(com.garlano.itunerlib.R.string.TRANS_WEEKDAY_SUNDAY).take(2)
            textOn = label
            textOff = label
        }

        binding!!.alarmOnOff.isChecked = alarmEnabled

        // Needs binding to be set, so it can only be called after the bind above.
        updateIsEnabledDependencies(alarmEnabled)

        binding!!.alarmTime.text = formatter.format(time)

        // Each day number is checked against the loaded set, so stored "1" and "7" tick Sunday and
        // Saturday.
        listOf("1", "2", "3", "4", "5", "6", "7")
            .forEach {
                val value = weekdays.contains(it)
                when (it) {
                    "1" -> binding!!.sunday.isChecked = value
                    "2" -> binding!!.monday.isChecked = value
                    "3" -> binding!!.tuesday.isChecked = value
                    "4" -> binding!!.wednesday.isChecked = value
                    "5" -> binding!!.thursday.isChecked = value
                    "6" -> binding!!.friday.isChecked = value
                    "7" -> binding!!.saturday.isChecked = value
                }
            }


        // The fragment must be supplied by the listener because the dialog needs a fragment
        // manager to show itself.
        binding!!.alarmTime.setOnClickListener {
            val key = it.context.getString(R.string.pref_key_alarm_time)

            this.timeClickedListener?.let { listener ->
                val preferenceFragment = listener.fragment

                val dialog = AlarmTimeDialogFragment()
                val extras = bundleOf(
                    "com.tordato.EXTRA_PREF_KEY" to key,
                    "com.tordato.EXTRA_INITIAL_VALUE" to time
                )
                dialog.arguments = extras

                dialog.show(preferenceFragment.parentFragmentManager, "preference.dialog")
            }
        }

        // One listener is shared by all seven toggles; it maps the button that changed to its day
        // number.
        val checkedChangeListener =
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->

                val day = when (buttonView) {
                    binding?.sunday -> "1"
                    binding?.monday -> "2"
                    binding?.tuesday -> "3"
                    binding?.wednesday -> "4"
                    binding?.thursday -> "5"
                    binding?.friday -> "6"
                    binding?.saturday -> "7"
                    else -> null
                }

                // Any other view gives null and is ignored, so nothing is saved for it.
                if (day != null) {
                    if (isChecked) {
                        weekdays.add(day)
                    } else {
                        weekdays.remove(day)
                    }

                    saveData()
                }
            }

        // These are attached after the checked states were set above, so that initial setup does
        // not fire them.
        binding!!.monday.setOnCheckedChangeListener(checkedChangeListener)
        binding!!.tuesday.setOnCheckedChangeListener(checkedChangeListener)
        binding!!.wednesday.setOnCheckedChangeListener(checkedChangeListener)
        binding!!.thursday.setOnCheckedChangeListener(checkedChangeListener)
        binding!!.friday.setOnCheckedChangeListener(checkedChangeListener)
        binding!!.saturday.setOnCheckedChangeListener(checkedChangeListener)
        binding!!.sunday.setOnCheckedChangeListener(checkedChangeListener)

        isBindingViewHolder = false
    }

    fun prefKey(@StringRes id: Int): String {
        return this.context.getString(id)
    }

    /**
     * Writes only the on/off state and the weekdays, and apply() stores them asynchronously.
     */
    fun saveData() {
        // Don't save data when we are loading it
        if (isBindingViewHolder) return

        val prefs = sharedPreferences ?: return

        // An immutable copy is stored, so later changes to weekdays do not affect what was
        // written.
        val setToSave = weekdays.toSet()

        with(prefs.edit()) {
            putBoolean(prefKey(R.string.pref_key_alarm), alarmEnabled)
            putStringSet(prefKey(R.string.pref_key_alarm_days), setToSave)
            apply()
        }
    }

    /**
     * Dims the time label and every day toggle when the alarm is off; binding must already be set.
     */
    fun updateIsEnabledDependencies(newIsOn: Boolean) {
        binding!!.alarmTime.isEnabled = newIsOn

        for (child in binding!!.weekdays.children) {
            child.isEnabled = newIsOn
        }
    }
}
