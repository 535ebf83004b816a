package com.garlano.ituner.preference

import android.content.Context
import android.util.AttributeSet

/** An image list whose entries are grouped: each group's name heads its first entry. */
class ExpandableListPreference(context: Context, attrs: AttributeSet?) : ImageListPreference(context, attrs) {

    internal var entryGroups: Array<out CharSequence?> = emptyArray()

    fun setEntryGroups(groups: Array<out CharSequence?>) {
        entryGroups = groups
    }
}
