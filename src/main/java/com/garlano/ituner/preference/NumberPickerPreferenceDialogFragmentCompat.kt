/*
 * Shows a NumberPicker limited to 1..100 and starting at the preference's value. On a positive
 * close it asks the preference's change listener and stores the pick only if the listener accepts
 * it.
 */
package com.garlano.ituner.preference

import android.content.Context
import android.view.View
import android.widget.NumberPicker
import androidx.core.os.bundleOf
import androidx.preference.PreferenceDialogFragmentCompat

/** Edits a [NumberPickerPreference] from 1 to 100. */
class NumberPickerPreferenceDialogFragmentCompat : PreferenceDialogFragmentCompat() {

    private lateinit var picker: NumberPicker

    override fun onCreateDialogView(context: Context): View {
        picker = NumberPicker(context).apply {
            minValue = 1
            maxValue = 100
            value = (preference as NumberPickerPreference).value
        }
        return picker
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (!positiveResult) return
        // Clearing focus commits a number typed into the picker's text field, so picker.value
        // below includes it.
        picker.clearFocus()
        val preference = preference as NumberPickerPreference
        // A listener that returns false vetoes the change and nothing is stored.
        if (preference.callChangeListener(picker.value)) preference.value = picker.value
    }

    /**
     * PreferenceDialogFragmentCompat finds its preference by the "key" argument.
     */
    companion object {
        @JvmStatic
        fun newInstance(key: String) = NumberPickerPreferenceDialogFragmentCompat().apply { arguments = bundleOf("key" to key) }
    }
}
