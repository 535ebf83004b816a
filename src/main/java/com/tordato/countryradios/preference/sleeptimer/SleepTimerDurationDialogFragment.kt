/*
 * Builds an alert dialog whose number picker chooses sleep-timer minutes, starting from the
 * integer passed in the fragment arguments; OK hands this fragment to
 * SleepTimerDurationClickListener, and the public binding field is assigned before that listener
 * is created.
 */
package com.tordato.countryradios.preference.sleeptimer

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.tordato.countryradios.databinding.PreferenceSleepTimerDialogBinding
import emisoras.dominicanas.online.radio.R

class SleepTimerDurationDialogFragment : DialogFragment() {

    lateinit var binding: PreferenceSleepTimerDialogBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val title = getString(R.string.TRANS_PREF_SLEEP_TIMER)
        // requireArguments throws IllegalStateException if the fragment was created without an
        // arguments bundle.
        val initialValue = requireArguments().getInt("com.tordato.EXTRA_INITIAL_VALUE")

        @SuppressLint("InflateParams")
        val contentView = layoutInflater.inflate(R.layout.preference_sleep_timer_dialog, null, false)
        binding = PreferenceSleepTimerDialogBinding.bind(contentView)

        binding.minutesLabel.text = context.getString(com.garlano.itunerlib.R.string.TRANS_PREF_SLEEP_TIMER_SUMMARY, "")
        // The picker covers 1 to 100 minutes and wraps, so scrolling past 100 comes back to 1.
        with (binding.number) {
            minValue = 1
            maxValue = 100
            wrapSelectorWheel = true
            value = initialValue
        }

        // Cancel has a null listener, so that button only dismisses the dialog.
        return AlertDialog.Builder(context, R.style.BestAlertDialog)
            .setTitle(title)
            .setView(binding.root)
            .setPositiveButton(android.R.string.ok, SleepTimerDurationClickListener(this))
            .setNegativeButton(android.R.string.cancel, null).create()
    }

}
