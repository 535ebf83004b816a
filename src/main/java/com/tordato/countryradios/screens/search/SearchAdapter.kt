/*
 * Turns a search result into adapter rows. setSearchState picks the items of contentType,
 * injectNativeAds interleaves ad rows among them, and the base ContentNativeAdsAdapter keeps the
 * mixed list as itemsUnion. isGridModeEnabled decides the row layout and how many of the spanCount
 * columns each row takes. Taps are turned back into the item's index among the results, with ads
 * not counted, before they reach the listener.
 */
package com.tordato.countryradios.screens.search

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.ad.natives.AdvancedNativeAd
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.search.SearchResult
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.squareup.picasso.Picasso
import com.tordato.countryradios.base.adapters.ContentNativeAdsAdapter
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.remoteconfig.FourSpanSize
import com.tordato.countryradios.screens.common.adapters.GetContentAdsSpanSize
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import emisoras.dominicanas.online.radio.R

/**
 * Search results of one [contentType] (1 stations, 2 podcasts) as grid cells or list rows (list
 * rows show the favourite mark), in a grid of [spanCount] columns, with native-ad rows for free users.
 */
class SearchAdapter(private val spanCount: Int) : ContentNativeAdsAdapter<UserSelectable>() {

    interface OnItemActionListener {
        fun onFavoriteClicked(userSelectable: UserSelectable?)

        /** [index]: the item's place among the results, ads not counted. */
        fun onItemClicked(index: Int, userSelectable: UserSelectable)
    }

    var onItemActionListener: OnItemActionListener? = null

    /** Set it, then call refreshLayoutForNativeAds to lay the rows out anew. */
    var isGridModeEnabled = true

    var contentType = 1

    private val userContent = UserContentRepository()
    /**
     * With four columns the ad cell size comes from FourSpanSize; with any other count, ads take
     * the full row.
     */
    private val adsSpanSize: GetContentAdsSpanSize = if (spanCount == 4) FourSpanSize() else GetContentAdsSpanSize.FullRow

    /** A finished search shows its results of [contentType] (none when it failed); a running one changes nothing. */
    fun setSearchState(context: Context, state: AppAsyncRequest<SearchResult>) {
        when (state) {
            is AppAsyncRequest.Success -> setItems(context, state.data.itemsOf(contentType))
            is AppAsyncRequest.Failed -> setItems(context, emptyList())
            // While a search is loading, the current rows stay on screen until it settles.
            AppAsyncRequest.Loading -> {}
        }
    }

    override fun getContentViewType(): Int = if (isGridModeEnabled) HomeTabItemAdapter.GRID else HomeTabItemAdapter.LIST

    override fun getAdSpanSize(resources: Resources): Int = adsSpanSize(resources, isGridModeEnabled)

    /**
     * In grid mode each item takes one column; in list mode an item fills all spanCount columns,
     * for example 3 of 3.
     */
    override fun getContentSpanSize(resources: Resources): Int = if (isGridModeEnabled) 1 else spanCount

    override fun getContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == HomeTabItemAdapter.GRID) R.layout.cr_item_playable_grid else R.layout.cr_item_playable_list
        return HomeTabItemAdapter.ItemViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    /** An ad row before every ADS_INTERVAL-th result. */
    override fun injectNativeAds(context: Context, items: List<UserSelectable>): List<ItemNativeAdUnion<UserSelectable>> {
        val rows = ArrayList<ItemNativeAdUnion<UserSelectable>>()
        // The i > 0 test keeps an ad from leading the list; each result whose index is a multiple
        // of ADS_INTERVAL gets a fresh AdvancedNativeAd row before it.
        items.forEachIndexed { i, item ->
            if (i > 0 && i % HomeTabItemAdapter.ADS_INTERVAL == 0) rows.add(ItemNativeAdUnion.NativeAd(AdvancedNativeAd(context)))
            rows.add(ItemNativeAdUnion.Item(item))
        }
        return rows
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position without a content item is left unbound.
        val item = getContentItem(position) ?: return
        holder as HomeTabItemAdapter.ItemViewHolder
        holder.title.text = item.title
        Picasso.get().load(item.imageURL?.ifBlank { null }).placeholder(R.drawable.mytuner_vec_placeholder_stations).into(holder.image)
        bindFavorite(holder, item)
        // Only layouts that have a favourite view get the mark and its click.
        holder.favorite?.setOnClickListener { onItemActionListener?.onFavoriteClicked(item) }
        holder.itemView.setOnClickListener {
            val clickedPosition = holder.bindingAdapterPosition
            if (clickedPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            // Counts the item rows before the tapped one: for rows [item, item, ad, item], a tap
            // on position 3 gives index 2.
            val index = itemsUnion.subList(0, clickedPosition).count { it is ItemNativeAdUnion.Item }
            onItemActionListener?.onItemClicked(index, item)
        }
    }

    /** Any payload rebinds only the favourite mark. */
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>): Boolean {
        // With no payload, nothing is bound here and false is returned.
        if (payloads.isEmpty()) return false
        getContentItem(position)?.let { bindFavorite(holder as HomeTabItemAdapter.ItemViewHolder, it) }
        return true
    }

    /**
     * The favourite state is read from UserContentRepository on each bind, so a rebind picks up a
     * change made elsewhere.
     */
    private fun bindFavorite(holder: HomeTabItemAdapter.ItemViewHolder, item: UserSelectable) {
        holder.favorite?.setImageResource(
            if (userContent.isFavorite(item)) R.drawable.cr_grid_action_favorite_filled else R.drawable.cr_grid_action_favorite
        )
    }

    override fun onContentItemsChanged() {}
}
