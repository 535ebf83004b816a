/*
 * Opens a time picker set to the preference's stored time and shown in the device's 12- or 24-hour
 * style. On a positive close it formats the pick back to "HH:mm" and stores it if the change
 * listener accepts it.
 */
package com.garlano.ituner.preference

import android.content.Context
import android.text.format.DateFormat
import android.view.View
import androidx.core.os.bundleOf
import androidx.preference.PreferenceDialogFragmentCompat
import com.garlano.ituner.ui.view.SamsungTimePicker
import java.util.Locale

/** Edits a [TimePreference] with a time picker. */
class TimePreferenceDialogFragmentCompat : PreferenceDialogFragmentCompat() {

    private lateinit var picker: SamsungTimePicker

    override fun onCreateDialogView(context: Context): View {
        val time = (preference as TimePreference).time
        picker = SamsungTimePicker(context).apply {
            // Only the display follows the device setting; the stored string is always 24-hour.
            setIs24HourView(DateFormat.is24HourFormat(context))
            currentHour = TimePreference.getHour(time)
            currentMinute = TimePreference.getMinute(time)
        }
        return picker
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (!positiveResult) return
        val preference = preference as TimePreference
        // Locale.US keeps ASCII digits, and %02d pads each part, so 9 and 5 become "09:05", the
        // form getHour and getMinute read back.
        val value = String.format(Locale.US, "%02d:%02d", picker.currentHour, picker.currentMinute)
        if (preference.callChangeListener(value)) preference.time = value
    }

    companion object {
        @JvmStatic
        fun newInstance(key: String) = TimePreferenceDialogFragmentCompat().apply { arguments = bundleOf("key" to key) }
    }
}
