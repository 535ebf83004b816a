/*
 * Shows genre groups, each a Genre paired with its radios, as cr_item_region text rows built from
 * TRANS_WORLD_GROUP_COUNT with the genre's name and radio count. A tap hands the genre's id and
 * name to onGroupClicked. New lists arrive through submitList, and Diff decides which rows move or
 * rebind.
 */
package com.tordato.countryradios.screens.world.bygenre

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner.dataprovider.db.objects.Genre
import com.garlano.mytuner.dataprovider.db.objects.Radio
import emisoras.dominicanas.online.radio.R

/** Genre groups with their radios' count; a tap gives the genre's id and name. */
class PlayableGroupsAdapter(private val onGroupClicked: (id: Long, name: String) -> Unit) :
    ListAdapter<Pair<Genre, List<Radio>>, RecyclerView.ViewHolder>(Diff) {

    private object Diff : DiffUtil.ItemCallback<Pair<Genre, List<Radio>>>() {
        /**
         * Two entries are the same row when their genre ids match.
         */
        override fun areItemsTheSame(oldItem: Pair<Genre, List<Radio>>, newItem: Pair<Genre, List<Radio>>) =
            oldItem.first.id == newItem.first.id
        /**
         * Only the name and the radio count are shown, so a group counts as unchanged when those
         * match even if its radios differ; swapping three radios for three others skips the
         * rebind.
         */
        override fun areContentsTheSame(oldItem: Pair<Genre, List<Radio>>, newItem: Pair<Genre, List<Radio>>) =
            oldItem.first.name == newItem.first.name && oldItem.second.size == newItem.second.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.cr_item_region, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (genre, radios) = getItem(position)
        (holder.itemView as TextView).text = holder.itemView.context.getString(R.string.TRANS_WORLD_GROUP_COUNT, genre.name, radios.size)
        holder.itemView.setOnClickListener { onGroupClicked(genre.id, genre.name) }
    }
}
