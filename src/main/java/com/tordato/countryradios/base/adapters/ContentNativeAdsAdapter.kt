/*
 * Base RecyclerView adapter that keeps content items and native ad views in one list, itemsUnion,
 * and sends each position to ad or content handling by the entry's type. Subclasses supply the
 * content view type, view holders, binding, span sizes and the placement of ads through
 * injectNativeAds. setItems and refreshLayoutForNativeAds both rebuild the list through
 * replaceNativeAds. That method destroys the current ads before it builds new ones, and it adds
 * ads only when AppSettingsManager.isFree() is true. The owner calls onDestroy to release the ads
 * still held in the list.
 */
package com.tordato.countryradios.base.adapters

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.ui.view.SquareRelativeLayout
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion

import emisoras.dominicanas.online.radio.R

abstract class ContentNativeAdsAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @JvmField
    val itemsUnion = ArrayList<ItemNativeAdUnion<T>>()

    /**
     * Builds a new list on each read: NativeAd entries are skipped and the content values keep
     * their order.
     */
    val items get() = itemsUnion.filterIsInstance<ItemNativeAdUnion.Item<T>>().map { it.value }

    override fun getItemCount(): Int = itemsUnion.size

    override fun getItemViewType(position: Int): Int {
        // View type 0 is reserved for native ads
        return if (itemsUnion[position] is ItemNativeAdUnion.NativeAd) {
            // getContentViewType must not return 0, or content rows would be inflated as ad
            // holders.
            0
        } else getContentViewType()
    }

    /**
     * Ads and content can span different numbers of grid columns, so a grid's span lookup can call
     * this per position.
     */
    fun getSpanSize(resources: Resources, position: Int): Int {
        return if (itemsUnion[position] is ItemNativeAdUnion.NativeAd) {
            getAdSpanSize(resources)
        } else getContentSpanSize(resources)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.v_best_ad_item, parent, false)
            // The ratio is the reciprocal of the ad span; a span of 2 gives 0.5 for the square
            // layout.
            val ratio = 1.0f / getAdSpanSize(parent.context.resources)
            AdViewHolder(view, ratio)
        } else getContentViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AdViewHolder) {
            // AdViewHolder is only created for view type 0, which getItemViewType gives only to
            // NativeAd entries.
            val value = (itemsUnion[position] as ItemNativeAdUnion.NativeAd).nativeAd

            val adParentView = value.parent
            // A View can have only one parent, so the ad is first detached from whatever holder
            // showed it before, or addView would throw.
            if (adParentView is ViewGroup) {
                adParentView.removeView(value)
            }
            holder.container.removeAllViews()
            holder.container.addView(value, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ))

            // Loading starts only when the ad reports it can reload; otherwise the ad is shown as
            // it is.
            if (value.canReload()) {
                value.startLoading()
            }
        } else onBindContentViewHolder(holder, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // The subclass returns true when it handled the payloads; false falls back to a full bind,
        // which is also the only way ad rows are bound.
        if (!onBindContentViewHolder(holder, position, payloads)) {
            onBindViewHolder(holder, position)
        }
    }

    fun onDestroy() {
        // Ads are destroyed but stay in itemsUnion, so the list should not be bound again
        // afterwards.
        itemsUnion.forEach {
            when (it) {
                is ItemNativeAdUnion.NativeAd -> {
                    val nativeAd = it.nativeAd
                    nativeAd.onDestroy()
                }
                else -> {}
            }
        }
    }

    fun refreshLayoutForNativeAds(context: Context) {
        // items is copied before replaceNativeAds clears itemsUnion, so the content survives the
        // rebuild.
        // The rebuild can change the row count (ads come and go with the purchase state).
        replaceNativeAds(context, items)
        notifyDataSetChanged()
    }

    fun replaceNativeAds(context: Context, items: List<T>) {
        // Old ads are destroyed and never reused; new ad entries come only from injectNativeAds.
        itemsUnion.forEach {
            when (it) {
                is ItemNativeAdUnion.NativeAd -> {
                    it.nativeAd.onDestroy()
                }
                else -> {}
            }
        }
        val newItems = if (AppSettingsManager.isFree()) {
            injectNativeAds(context, items)
        } else {
            // Without ads the list maps one to one, so 10 items give 10 rows.
            items.map { ItemNativeAdUnion.Item(it) }
        }
        itemsUnion.clear()
        itemsUnion.addAll(newItems)
    }

    fun setItems(context: Context, items: List<T>) {
        if (itemsUnion.isNotEmpty()) {
            // The removal is reported with the old size before the rebuild, and the insertion with
            // the new size after it; reversing this order would report wrong counts.
            notifyItemRangeRemoved(0, itemsUnion.size)
        }
        replaceNativeAds(context, items)
        // Called after itemsUnion is rebuilt, so the subclass sees the new list.
        onContentItemsChanged()
        notifyItemRangeInserted(0, itemsUnion.size)
    }

    fun getContentItem(position: Int): T? {
        // Returns null for positions that hold an ad.
        return (itemsUnion[position] as? ItemNativeAdUnion.Item<T>)?.value
    }

    abstract fun getContentViewType(): Int
    abstract fun getAdSpanSize(resources: Resources): Int
    abstract fun getContentSpanSize(resources: Resources): Int
    abstract fun getContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    abstract fun injectNativeAds(context: Context, items: List<T>): List<ItemNativeAdUnion<T>>

    abstract fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    abstract fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>): Boolean
    abstract fun onContentItemsChanged()

    class AdViewHolder(view: View, ratio: Float) : RecyclerView.ViewHolder(view) {
        @JvmField
        val container: ViewGroup = view.findViewById(com.garlano.itunerlib.R.id.ad_container)

        init {
            // The ratio only takes effect when the inflated root is a SquareRelativeLayout; other
            // roots ignore it.
            if (view is SquareRelativeLayout) {
                view.setRatio(ratio)
            }
        }
    }
}
