/*
 * Shows a single-choice dialog whose rows come from the preference's entries. Each row shows an
 * image loaded by Picasso and, for an expandable preference, a group heading. A tap records the
 * index and closes the dialog as a positive result, and onDialogClosed then stores the matching
 * entry value if the change listener accepts it.
 */
package com.garlano.ituner.preference

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.preference.PreferenceDialogFragmentCompat
import com.garlano.itunerlib.R
import com.squareup.picasso.Picasso

/** Picks one entry of an [ImageListPreference], each row with its image (and group heading). */
open class ImageListPreferenceDialogFragmentCompat : PreferenceDialogFragmentCompat() {

    /**
     * Stays -1 until a row is tapped, so a dismissal without a choice changes nothing.
     */
    private var clickedIndex = -1

    override fun onPrepareDialogBuilder(builder: AlertDialog.Builder) {
        super.onPrepareDialogBuilder(builder)
        val preference = preference as ImageListPreference
        // A plain image list has no groups, so every heading stays hidden.
        val groups = (preference as? ExpandableListPreference)?.entryGroups ?: emptyArray()
        val adapter = object : ArrayAdapter<CharSequence>(builder.context, R.layout.preference_image_list_item,
            R.id.pref_list_text, preference.entries ?: emptyArray()) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val image = preference.entryImages.getOrNull(position)?.toString()
                // A missing or blank address is passed as null, so no image is requested for that
                // row.
                Picasso.get().load(image?.ifBlank { null }).into(view.findViewById<ImageView>(R.id.pref_list_image))
                val group = groups.getOrNull(position)
                view.findViewById<TextView>(R.id.pref_list_group).apply {
                    text = group
                    // A heading shows only on the first row of its group. For example, groups
                    // ["A","A","B"] show headings on rows 0 and 2; row 0 compares with
                    // getOrNull(-1), which is null.
                    isVisible = !group.isNullOrEmpty() && group != groups.getOrNull(position - 1)
                }
                return view
            }
        }
        // Checks the row of the current value; when no entry value matches, nothing is checked.
        builder.setSingleChoiceItems(adapter, preference.findIndexOfValue(preference.value)) { dialog, which ->
            clickedIndex = which
            // Recorded as the positive button, so closing the dialog calls onDialogClosed(true).
            onClick(dialog, DialogInterface.BUTTON_POSITIVE)
            dialog.dismiss()
        }
        // With no OK button, a tap alone confirms the choice.
        builder.setPositiveButton(null, null)
        // 0 means no icon; newInstance without an icon puts no ARG_ICON, so getInt returns 0.
        requireArguments().getInt(ARG_ICON).takeIf { it != 0 }?.let { builder.setIcon(it) }
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        val preference = preference as ImageListPreference
        if (positiveResult && clickedIndex >= 0) {
            // Entry values run parallel to entries, so the tapped index picks the value.
            val value = preference.entryValues[clickedIndex].toString()
            if (preference.callChangeListener(value)) preference.value = value
        }
    }

    companion object {
        internal const val ARG_ICON = "icon"

        @JvmStatic
        fun newInstance(key: String) =
            ImageListPreferenceDialogFragmentCompat().apply { arguments = bundleOf("key" to key) }
    }
}
