/*
 * Shows the regions as one TextView per row and reports which region was tapped. The regions list
 * is read as it is, so whoever replaces it must call a notify method for the rows to change.
 */
package com.tordato.countryradios.screens.regions

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.repositories.model.RegionData
import emisoras.dominicanas.online.radio.R

/** One row per region, by name; a tap goes to [itemClickListener]. The owner notifies changes. */
class RegionsListAdapter : RecyclerView.Adapter<RegionsListAdapter.ViewHolder>() {

    interface ItemClickedListener {
        fun onItemClicked(regionData: RegionData)
    }

    var regions: List<RegionData> = emptyList()
    var itemClickListener: ItemClickedListener? = null

    override fun getItemCount(): Int = regions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cr_item_region, parent, false) as TextView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val region = regions[position]
        holder.name.text = region.name
        // The listener is read at tap time, so it may be set after binding; with none set, a tap
        // does nothing.
        holder.name.setOnClickListener { itemClickListener?.onItemClicked(region) }
    }

    class ViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)
}
