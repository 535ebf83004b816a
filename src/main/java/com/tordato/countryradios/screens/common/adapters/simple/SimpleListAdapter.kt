/*
 * Shows named items as rows of text, with DiffUtil working out the row changes from one submitted
 * list to the next. A tap on a row passes that row's item to the callback.
 */
package com.tordato.countryradios.screens.common.adapters.simple

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import emisoras.dominicanas.online.radio.R

/** A list of names; a tap gives its item. */
class SimpleListAdapter(private val onItemClicked: (Item) -> Unit) :
    ListAdapter<SimpleListAdapter.Item, RecyclerView.ViewHolder>(Diff) {

    /**
     * The id tells whether two entries are the same item; the name is the text shown.
     */
    data class Item(val id: Long, val name: String)

    private object Diff : DiffUtil.ItemCallback<Item>() {
        /**
         * Two items with the same id count as one row, even if the name changed. The row is then
         * updated in place rather than removed and inserted.
         */
        override fun areItemsTheSame(oldItem: Item, newItem: Item) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: Item, newItem: Item) = oldItem == newItem
    }

    /**
     * The layout's root view must be a TextView, because binding casts itemView to one.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.cr_item_region, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        (holder.itemView as TextView).text = item.name
        // The listener captures the item bound at this moment, so a rebind replaces it with the
        // new item.
        holder.itemView.setOnClickListener { onItemClicked(item) }
    }
}
