/*
 * A dialog that shows a time picker set to the LocalTime passed as the initial-value extra, using
 * 24-hour mode when the device is set to it. OK is handled by PositiveClickListener given this
 * fragment, and Cancel closes the dialog with no action.
 */
package com.tordato.countryradios.preference.alarm

import android.app.Dialog
import android.os.Bundle
import android.text.format.DateFormat
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.garlano.ituner.ui.view.SamsungTimePicker
import java.time.LocalTime

class AlarmTimeDialogFragment : DialogFragment() {

    var picker: SamsungTimePicker? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireContext()

        this.picker = SamsungTimePicker(ctx).apply {
            setIs24HourView(DateFormat.is24HourFormat(ctx))
        }

        // requireArguments throws when no arguments were set, and the cast fails if the extra is
        // missing or of another type.
        val hour = (requireArguments().getSerializable("com.tordato.EXTRA_INITIAL_VALUE") as LocalTime).hour
        val minutes = (requireArguments().getSerializable("com.tordato.EXTRA_INITIAL_VALUE") as LocalTime).minute

        this.picker!!.setCurrentHour(hour)
        this.picker!!.setCurrentMinute(minutes)

        return AlertDialog.Builder(ctx)
            .setView(this.picker!!)
            .setPositiveButton(
                android.R.string.ok,
                PositiveClickListener(this)
            )
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
