/*
 * Shows the preference's plain dialog with its title and message; closing it with any button
 * changes nothing.
 */
package com.garlano.ituner.preference

import androidx.core.os.bundleOf
import androidx.preference.PreferenceDialogFragmentCompat

/** Shows a [SupportPreference]'s dialog; it stores nothing. */
class SupportPreferenceDialogFragmentCompat : PreferenceDialogFragmentCompat() {

    override fun onDialogClosed(positiveResult: Boolean) = Unit

    companion object {
        @JvmStatic
        fun newInstance(key: String) = SupportPreferenceDialogFragmentCompat().apply { arguments = bundleOf("key" to key) }
    }
}
