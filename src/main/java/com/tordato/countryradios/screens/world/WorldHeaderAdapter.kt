/*
 * Shows a fixed two-row header as cr_item_region TextViews. Each row's title comes from rows, and
 * a tap hands that row's navigation action id to onRowClicked, so the caller does the navigating.
 */
package com.tordato.countryradios.screens.world

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import emisoras.dominicanas.online.radio.R

/** The world list's first rows: by country and by genre; a tap gives the row's navigation action. */
class WorldHeaderAdapter(private val onRowClicked: (actionId: Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each pair is a title string resource and the action id that a tap on that row gives out.
     */
    private val rows = listOf(
        R.string.TRANS_MENU_ROW_STATIONS_COUNTRY to R.id.action_worldPlayablesFragment_to_worldPlayablesByCountryFragment,
        R.string.TRANS_MENU_ROW_STATIONS_GENRE to R.id.action_worldPlayablesFragment_to_worldPlayableGenresFragment,
    )

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.cr_item_region, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (title, action) = rows[position]
        (holder.itemView as TextView).setText(title)
        holder.itemView.setOnClickListener { onRowClicked(action) }
    }
}
