/*
 * Creates the image-list dialog for an expandable list preference, with the preference key and an
 * icon resource in its arguments. The parent dialog reads the icon under ARG_ICON and shows it
 * unless it is 0.
 */
package com.garlano.ituner.preference

import androidx.annotation.DrawableRes
import androidx.core.os.bundleOf

/** The [ImageListPreferenceDialogFragmentCompat] of an [ExpandableListPreference], with an icon. */
class ExpandableListPreferenceDialogFragmentCompat : ImageListPreferenceDialogFragmentCompat() {
    companion object {
        @JvmStatic
        fun newInstance(key: String, @DrawableRes icon: Int) = ExpandableListPreferenceDialogFragmentCompat()
            .apply { arguments = bundleOf("key" to key, ARG_ICON to icon) }
    }
}
