/*
 * Feeds PodcastEpisode rows into ContentNativeAdsAdapter. injectNativeAds builds the row list with
 * ad rows interleaved, and the content hooks bind each episode's title, description and tap.
 * updateSelected stores the playing state and media id, then triggers a SELECTION-only rebind, so
 * the activated highlight changes without rebinding the texts. Taps go to onItemActionListener.
 */
package com.tordato.countryradios.screens.podcasts

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.ad.natives.AdvancedNativeAd
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.tordato.countryradios.base.adapters.ContentNativeAdsAdapter
import com.tordato.countryradios.base.adapters.utils.ItemNativeAdUnion
import com.tordato.countryradios.databinding.CrItemPodcastEpisodeBinding
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import emisoras.dominicanas.online.radio.R

/**
 * A podcast's episodes as whole-row items, with native-ad rows for free users. The episode that
 * plays is activated.
 */
class PodcastDetailAdapter(context: Context) : ContentNativeAdsAdapter<PodcastEpisode>() {

    interface OnItemActionListener {
        fun onItemClicked(podcastEpisode: PodcastEpisode)
    }

    var onItemActionListener: OnItemActionListener? = null

    /**
     * Read once at construction. Both span sizes return this value, so every row, episode or ad,
     * fills a whole line of the grid.
     */
    private val spanCount = context.resources.getInteger(R.integer.v_best_span_total)
    private var isPlaying = false
    private var currentPlayable: MediaServiceMediaId? = null

    fun updateSelected(isPlaying: Boolean, currentPlayable: MediaServiceMediaId?) {
        this.isPlaying = isPlaying
        this.currentPlayable = currentPlayable
        // Notifies every row, ads included, with the SELECTION payload, so the payload overload
        // below can update only the highlight.
        notifyItemRangeChanged(0, itemCount, SELECTION)
    }

    override fun getContentViewType(): Int = EPISODE

    override fun getAdSpanSize(resources: Resources): Int = spanCount

    override fun getContentSpanSize(resources: Resources): Int = spanCount

    override fun getContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        EpisodeViewHolder(CrItemPodcastEpisodeBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun injectNativeAds(context: Context, items: List<PodcastEpisode>): List<ItemNativeAdUnion<PodcastEpisode>> {
        val rows = ArrayList<ItemNativeAdUnion<PodcastEpisode>>()
        items.forEachIndexed { i, item ->
            if (i > 0 && i % HomeTabItemAdapter.ADS_INTERVAL == 0) rows.add(ItemNativeAdUnion.NativeAd(AdvancedNativeAd(context)))
            rows.add(ItemNativeAdUnion.Item(item))
        }
        return rows
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions that hold no episode are skipped.
        val episode = getContentItem(position) ?: return
        val views = (holder as EpisodeViewHolder).binding
        views.tvEpisodeTitle.text = episode.title
        views.tvEpisodeDescription.text = episode.description
        // The listener is read at tap time, so one set after binding still receives the tap.
        views.root.setOnClickListener { onItemActionListener?.onItemClicked(episode) }
        bindSelection(holder, episode)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>): Boolean {
        // Handles the row only when every payload is SELECTION. An empty list or any other payload
        // returns false without binding anything.
        if (payloads.isEmpty() || payloads.any { it != SELECTION }) return false
        getContentItem(position)?.let { bindSelection(holder, it) }
        return true
    }

    private fun bindSelection(holder: RecyclerView.ViewHolder, episode: PodcastEpisode) {
        // A row is activated only while something plays and the current media id equals this
        // episode's podcast and episode id pair. When playback is paused, no row is activated.
        holder.itemView.isActivated = isPlaying &&
            currentPlayable == MediaServiceMediaId.PodcastEpisodeId(episode.podcastId, episode.id)
    }

    override fun onContentItemsChanged() {}

    class EpisodeViewHolder(val binding: CrItemPodcastEpisodeBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        const val EPISODE = 1
        private const val SELECTION = "selection"
    }
}
