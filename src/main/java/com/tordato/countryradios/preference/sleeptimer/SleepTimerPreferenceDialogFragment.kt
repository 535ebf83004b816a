/*
 * Preference-library dialog that edits a NumberPickerPreference with a wrapping 1 to 100 picker.
 * onCreateDialogView inflates the layout and sets its label. onBindDialogView then binds that view
 * into the field and loads the preference's current value. On OK, onDialogClosed writes the picked
 * value back if the change listener accepts it.
 */
package com.tordato.countryradios.preference.sleeptimer

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.preference.PreferenceDialogFragmentCompat
import com.garlano.ituner.preference.NumberPickerPreference
import com.tordato.countryradios.databinding.PreferenceSleepTimerDialogBinding
import emisoras.dominicanas.online.radio.R

class SleepTimerPreferenceDialogFragment : PreferenceDialogFragmentCompat() {

    lateinit var binding: PreferenceSleepTimerDialogBinding

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)
        // The field must be set here because onDialogClosed reads it.
        binding = PreferenceSleepTimerDialogBinding.bind(view)
        with (binding.number) {
            minValue = 1
            maxValue = 100
            wrapSelectorWheel = true
            // The cast throws ClassCastException if this dialog is attached to any other
            // preference type.
            value = (preference as NumberPickerPreference).value
        }
    }

    override fun onCreateDialogView(context: Context): View {
        @SuppressLint("InflateParams")
        val contentView = layoutInflater.inflate(R.layout.preference_sleep_timer_dialog, null, false)
        val binding = PreferenceSleepTimerDialogBinding.bind(contentView)

        binding.minutesLabel.text = context.getString(com.garlano.itunerlib.R.string.TRANS_PREF_SLEEP_TIMER_SUMMARY, "")
        return binding.root
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            // Clearing focus commits any number typed into the picker's text field, so value
            // reflects it.
            binding.number.clearFocus()
            val newValue = binding.number.value
            val preference = preference as NumberPickerPreference
            // If the change listener returns false, the stored value is left as it was.
            if (preference.callChangeListener(newValue)) {
                preference.value = newValue
            }
        }
    }

}
