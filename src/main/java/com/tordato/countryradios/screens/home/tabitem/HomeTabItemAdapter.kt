/*
 * Shows radios and podcasts as grid cells or list rows through ContentNativeAdsAdapter. This class
 * supplies the view types, the span sizes, the ad positions and the row binding. Every
 * ADS_INTERVAL items, an ad row is inserted. Ad rows take the span given by FourSpanSize on
 * 4-column grids and by the full-row size otherwise. The playing item is marked by a SELECTION
 * payload, so a change of player state rebinds only the highlight. Grid or list mode is read each
 * time view types and spans are asked for.
 */
package com.tordato.countryradios.screens.home.tabitem

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.ad.natives.AdvancedNativeAd
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.squareup.picasso.Picasso
import com.tordato.countryradios.base.adapters.ContentNativeAdsAdapter
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion
import com.tordato.countryradios.remoteconfig.FourSpanSize
import com.tordato.countryradios.screens.common.adapters.GetContentAdsSpanSize
import emisoras.dominicanas.online.radio.R

/**
 * Radios and podcasts as grid cells or list rows (list rows show the favourite mark), in a grid
 * of [spanCount] columns, with native-ad rows for free users. The current item is highlighted.
 */
open class HomeTabItemAdapter<T : UserSelectable>(private val spanCount: Int) : ContentNativeAdsAdapter<T>() {

    /**
     * The adapter's owner gets taps, long taps and favourite taps through this listener.
     */
    interface OnItemActionListener<T> {
        fun onItemClicked(item: T)
        fun onItemLongClicked()
        fun onFavoriteClicked(item: T)
    }

    var onItemActionListener: OnItemActionListener<T>? = null

    /** Set it, then call refreshLayoutForNativeAds to lay the rows out anew. */
    var isGridModeEnabled = true

    /** The image shown while a row's image loads (null: the stations placeholder). */
    protected open val placeholder: Drawable? get() = null

    /**
     * These mirror the player's state, set by updateSelected and read in bindSelection.
     */
    private var isPlaying = false
    private var currentPlayable: MediaServiceMediaId? = null
    /**
     * A repository used to ask, on each bind, whether the item is a favourite.
     */
    private val userContent = UserContentRepository()
    /**
     * For example, with spanCount 4, FourSpanSize gives the ad span. With 3, FullRow gives
     * R.integer.v_best_span_total columns.
     */
    private val adsSpanSize: GetContentAdsSpanSize = if (spanCount == 4) FourSpanSize() else GetContentAdsSpanSize.FullRow

    fun updateSelected(isPlaying: Boolean, currentPlayable: MediaServiceMediaId?) {
        this.isPlaying = isPlaying
        this.currentPlayable = currentPlayable
        // The SELECTION payload lets the payload overload rebind only the highlight, with no image
        // reload.
        notifyItemRangeChanged(0, itemCount, SELECTION)
    }

    /** Binds every row again (favourite marks). */
    fun updateAllViews() = notifyItemRangeChanged(0, itemCount)

    /** Replaces the rows at once, without setItems' removal and insertion steps. */
    fun updateData(context: Context, items: List<T>) {
        replaceNativeAds(context, items)
        onContentItemsChanged()
        // notifyDataSetChanged drops row animations, and rebinds every row.
        notifyDataSetChanged()
    }

    /**
     * The view type is read on each request, so a mode change applies once the rows are laid out
     * again.
     */
    override fun getContentViewType(): Int = if (isGridModeEnabled) GRID else LIST

    override fun getAdSpanSize(resources: Resources): Int = adsSpanSize(resources, isGridModeEnabled)

    /**
     * For example, with spanCount 3 a grid cell takes 1 column and a list row takes all 3.
     */
    override fun getContentSpanSize(resources: Resources): Int = if (isGridModeEnabled) 1 else spanCount

    override fun getContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == GRID) R.layout.cr_item_playable_grid else R.layout.cr_item_playable_list
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    /** An ad row before every [ADS_INTERVAL]th item: whole rows in grids of 3 or 4 columns. */
    override fun injectNativeAds(context: Context, items: List<T>): List<ItemNativeAdUnion<T>> {
        // The capacity is the item count plus one ad for each full interval. For example, 25 items
        // give room for 25 + 2 = 27 rows.
        val rows = ArrayList<ItemNativeAdUnion<T>>(items.size + items.size / ADS_INTERVAL)
        items.forEachIndexed { i, item ->
            if (i > 0 && i % ADS_INTERVAL == 0) rows.add(ItemNativeAdUnion.NativeAd(AdvancedNativeAd(context)))
            rows.add(ItemNativeAdUnion.Item(item))
        }
        return rows
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position with no content item gets no binding.
        val item = getContentItem(position) ?: return
        holder as ItemViewHolder
        holder.title.text = item.title
        // A blank image URL is loaded as null, which leaves the placeholder shown. Tagging with
        // the adapter groups all of its requests under one tag.
        Picasso.get().load(item.imageURL?.ifBlank { null }).tag(this).apply {
            placeholder?.let { placeholder(it) } ?: placeholder(R.drawable.mytuner_vec_placeholder_stations)
        }.into(holder.image)
        // The favourite button is null in layouts without it, and then nothing is bound for it.
        holder.favorite?.apply {
            // The favourite state is read from the repository on each bind, on the thread that
            // binds the row.
            setImageResource(if (userContent.isFavorite(item)) R.drawable.cr_grid_action_favorite_filled else R.drawable.cr_grid_action_favorite)
            setOnClickListener { onItemActionListener?.onFavoriteClicked(item) }
        }
        holder.itemView.setOnClickListener { onItemActionListener?.onItemClicked(item) }
        // Returning true consumes the long tap, so no click follows it.
        holder.itemView.setOnLongClickListener {
            onItemActionListener?.onItemLongClicked()
            true
        }
        bindSelection(holder, item)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>): Boolean {
        // The method returns false for a full bind or for any payload other than SELECTION. It
        // returns true when it rebound only the highlight.
        if (payloads.isEmpty() || payloads.any { it != SELECTION }) return false
        getContentItem(position)?.let { bindSelection(holder, it) }
        return true
    }

    /** The current item is activated, and selected too while it plays. */
    private fun bindSelection(holder: RecyclerView.ViewHolder, item: T) {
        // A radio id matches only a Radio with that id, and a podcast episode id matches only a
        // Podcast whose id equals the episode's podcastId.
        holder.itemView.isActivated = when (val current = currentPlayable) {
            is MediaServiceMediaId.RadioId -> item is Radio && item.id == current.radioId
            is MediaServiceMediaId.PodcastEpisodeId -> item is Podcast && item.id == current.podcastId
            null -> false
        }
        // For example, when current is RadioId 5 and the player is paused, the row for Radio 5 is
        // activated but not selected.
        holder.itemView.isSelected = holder.itemView.isActivated && isPlaying
    }

    override fun onContentItemsChanged() {}

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_playable_image)
        val title: TextView = view.findViewById(R.id.tv_playable_title)
        val favorite: ImageButton? = view.findViewById(R.id.ib_playable_favorite)
    }

    companion object {
        const val GRID = 1
        const val LIST = 2
        const val ADS_INTERVAL = 12
        /**
         * The payload that marks a rebind of the highlight only.
         */
        private const val SELECTION = "selection"
    }
}
