package com.tordato.countryradios.preference.alarm

import android.content.DialogInterface
import androidx.preference.PreferenceManager
import java.util.Locale

/** The time dialog's OK: stores the picked time as "HH:mm" under the dialog's preference key. */
class PositiveClickListener(private val dialog: AlarmTimeDialogFragment) : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface?, which: Int) {
        val picker = dialog.picker ?: return
        val key = dialog.requireArguments().getString("com.tordato.EXTRA_PREF_KEY") ?: return
        @Suppress("DEPRECATION")
        val time = String.format(Locale.US, "%02d:%02d", picker.currentHour, picker.currentMinute)
        PreferenceManager.getDefaultSharedPreferences(dialog.requireContext()).edit().putString(key, time).apply()
    }
}
