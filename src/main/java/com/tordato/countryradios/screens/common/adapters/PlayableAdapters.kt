/*
 * Puts a list's adapter on a RecyclerView, on a grid whose column count comes from the UI remote
 * config. Both functions follow the same steps: read the column count, build the adapter with it,
 * and give the grid a span lookup that asks the adapter how many columns each position takes. Only
 * then do they attach the adapter and return it. The caller keeps the returned adapter to feed it
 * items and listeners.
 */
package com.tordato.countryradios.screens.common.adapters

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import com.tordato.countryradios.screens.search.SearchAdapter

/** Puts a list's adapter on a RecyclerView, on a grid of the remote config's column count. */
object PlayableAdapters {

    /**
     * The column count is read from the remote config each time a list is bound, so a later config
     * change reaches only lists bound after it.
     */
    fun <T : UserSelectable> bindHomeTabItemAdapter(context: Context, recyclerView: RecyclerView): HomeTabItemAdapter<T> {
        val spanCount = CountryRadiosApplication.instance.uiRemoteConfig.getTotalSpan()
        val adapter = HomeTabItemAdapter<T>(spanCount)
        // The lookup lets each position take its own number of columns: for example, one for a
        // grid cell and the whole row for a list row or an ad row.
        recyclerView.layoutManager = WrapContentGridLayoutManager(context, spanCount).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int = adapter.getSpanSize(context.resources, position)
            }
        }
        // The layout manager is set first, so the adapter is never attached to a RecyclerView that
        // has no grid.
        recyclerView.adapter = adapter
        return adapter
    }

    // the search results
    fun bindSearchAdapter(context: Context, recyclerView: RecyclerView): SearchAdapter {
        // The same steps as the home tab list, with a SearchAdapter built for the same column
        // count.
        val spanCount = CountryRadiosApplication.instance.uiRemoteConfig.getTotalSpan()
        val adapter = SearchAdapter(spanCount)
        recyclerView.layoutManager = WrapContentGridLayoutManager(context, spanCount).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int = adapter.getSpanSize(context.resources, position)
            }
        }
        // The adapter is returned so the caller can fill it with search results.
        recyclerView.adapter = adapter
        return adapter
    }
}
