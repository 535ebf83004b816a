package com.tordato.countryradios.screens.world

import android.content.Context
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter

/**
 * Spans of a playables list: rows of [concatAdapter] before [adapter] (headers) take the whole
 * width, the playables their adapter's span.
 */
class PlayablesSpanSizeLookup(
    private val concatAdapter: ConcatAdapter?,
    private val layoutManager: GridLayoutManager?,
    private val adapter: HomeTabItemAdapter<*>,
    private val context: Context,
) : GridLayoutManager.SpanSizeLookup() {

    constructor(adapter: HomeTabItemAdapter<*>, context: Context) : this(null, null, adapter, context)

    override fun getSpanSize(position: Int): Int {
        val headers = concatAdapter?.adapters?.takeWhile { it !== adapter }?.sumOf { it.itemCount } ?: 0
        return if (position < headers) layoutManager?.spanCount ?: 1 else adapter.getSpanSize(context.resources, position - headers)
    }
}
