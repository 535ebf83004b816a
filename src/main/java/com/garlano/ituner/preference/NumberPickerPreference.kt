/*
 * Holds an integer preference edited in a dialog: assigning value stores it and redraws the row.
 */
package com.garlano.ituner.preference

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference

/** A whole number, stored as an int. */
class NumberPickerPreference(context: Context, attrs: AttributeSet?) : DialogPreference(context, attrs) {

    var value: Int = 0
        set(value) {
            field = value
            persistInt(value)
            notifyChanged()
        }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any = a.getInt(index, 0)

    override fun onSetInitialValue(defaultValue: Any?) {
        // Uses the stored int if there is one, else the XML default, else the current value (0 at
        // first).
        value = getPersistedInt(defaultValue as? Int ?: value)
    }
}
