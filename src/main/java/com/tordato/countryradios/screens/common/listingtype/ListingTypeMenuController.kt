package com.tordato.countryradios.screens.common.listingtype

import android.view.MenuItem

/**
 * A toolbar's list and grid items: a tap selects one (the other is dimmed) and tells
 * [onListTypeChanged]; [updateIcons] only shows a mode.
 */
class ListingTypeMenuController(private val actionTypeList: MenuItem, private val actionTypeGrid: MenuItem) {

    /** A plain (ListingType) lambda, or an [OnListTypeChanged]. */
    var onListTypeChanged: ((ListingType) -> Unit)? = null

    init {
        actionTypeList.setOnMenuItemClickListener { select(ListingType.LIST) }
        actionTypeGrid.setOnMenuItemClickListener { select(ListingType.GRID) }
    }

    private fun select(type: ListingType): Boolean {
        updateIcons(type == ListingType.GRID)
        onListTypeChanged?.invoke(type)
        return true
    }

    fun updateIcons(isGrid: Boolean) {
        actionTypeList.icon?.mutate()?.alpha = if (isGrid) 97 else 255
        actionTypeGrid.icon?.mutate()?.alpha = if (isGrid) 255 else 97
    }

    fun interface OnListTypeChanged : (ListingType) -> Unit {
        fun onTypeChanged(isGrid: Boolean)

        override fun invoke(type: ListingType) = onTypeChanged(type == ListingType.GRID)
    }
}
