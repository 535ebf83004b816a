package com.tordato.countryradios.preference.sleeptimer

import android.content.DialogInterface
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import emisoras.dominicanas.online.radio.R

/** The duration dialog's OK: stores the picked minutes as the sleep timer's duration. */
class SleepTimerDurationClickListener(private val dialog: SleepTimerDurationDialogFragment) : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface?, which: Int) {
        // Commits a number typed into the picker before it is read.
        dialog.binding.number.clearFocus()
        PreferencesHelpers.setIntSetting(dialog.requireContext(), R.string.pref_key_sleep_timer_duration, dialog.binding.number.value)
    }
}
