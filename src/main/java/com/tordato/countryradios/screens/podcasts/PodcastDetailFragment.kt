/*
 * Shows one podcast's detail screen: a toolbar with its title and a favorite toggle, a header with
 * description and artwork, and a grid of episodes fed by the view model's detail request.
 * onViewCreated reads the podcast from the navigation arguments, wires the toolbar, adapter and
 * observer, and creates the media browser connection. onStart and onStop then connect and
 * disconnect that connection and register and unregister the favorites receiver and purchase
 * listener, which relies on onViewCreated running before onStart. Playback callbacks write
 * isPlaying and currentPlayable and pass both to the adapter's updateSelected.
 */
package com.tordato.countryradios.screens.podcasts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager

import com.garlano.android.getWeak
import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.fragment.viewBinding
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.fullstory.FSWrapper
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntityQueries
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.databinding.CrFragmentPodcastDetailBinding
import com.squareup.picasso.Picasso
import emisoras.dominicanas.online.radio.R

import java.lang.ref.WeakReference

class PodcastDetailFragment : Fragment() {

    private val analyticsManager by lazy { createAnalyticsManager() }

    private val favoritesUseCase by lazy {
        RecentFavoritesUseCase(
            UserContentRepository(),
            PodcastsRepository,
            analyticsManager
        )
    }

    internal var binding: CrFragmentPodcastDetailBinding by viewBinding()
    /**
     * The factory runs on first access to viewModel, which is the observe call in onViewCreated,
     * after podcast has been read from the arguments; if there were no arguments, podcast is null
     * and requireNotNull throws there.
     */
    private val viewModel by createViewModelLazy(PodcastDetailViewModel::class, PodcastDetailViewModelStoreProvider(lazy { this })) {
        PodcastDetailViewModel.Factory(podcast = requireNotNull(podcast))
    }

    private var favoriteIcon: MenuItem? = null
    internal var episodesAdapter: PodcastDetailAdapter? = null

    /**
     * currentPlayable and isPlaying are written separately by the connection and data listeners,
     * and each update passes the pair together to the adapter, so each field must keep the latest
     * value from the other callback.
     */
    private var currentPlayable: MediaServiceMediaId? = null
    private var isPlaying: Boolean = false
    private var podcast: Podcast? = null

    internal var mediaBrowserConnection: MyMediaBrowserConnection? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CrFragmentPodcastDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The connection is only assigned in onViewCreated, which the fragment lifecycle runs
        // before onStart, so the non-null assertion holds there.
        mediaBrowserConnection!!.connect()
        EventsHelper.registerReceiver(
            requireContext(),
            eventsReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE"
        )
        billingModule.addPurchaseListener(purchaseListener)
    }

    /**
     * Undoes exactly what onStart registered, so receiver and purchase listener are not registered
     * twice across repeated start and stop cycles.
     */
    override fun onStop() {
        super.onStop()
        mediaBrowserConnection!!.disconnect()
        EventsHelper.unregisterReceiver(requireContext(), eventsReceiver)
        billingModule.removePurchaseListener(purchaseListener)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        val args = arguments
        // Without arguments podcast stays null, so the title is null, the header is hidden further
        // down and favorite clicks do nothing.
        if (args != null) podcast = PodcastDetailFragmentArgs.fromBundle(args).argPodcast

        binding.toolbar.apply {
            inflateMenu(R.menu.v_podcast_menu)
            setNavigationIcon(R.drawable.cr_grid_action_back)
            setNavigationOnClickListener {
                analyticsManager.clickedBackToolbar()
                it.findNavController().navigateUp()
            }
            title = podcast?.title
            visibility = View.VISIBLE
        }

        val item = binding.toolbar.menu.findItem(R.id.action_favorite)
        // Clears the click lambda when the view is destroyed, since the lambda captures this
        // fragment while the menu item belongs to the view.
        observeOnDestroyView {
            item.setOnMenuItemClickListener(null)
        }
        item.setOnMenuItemClickListener {
            podcast?.let {
                // toggleFavoriteSync's result is passed straight to refreshFavoriteIcon as the new
                // favorite state, so the icon changes without waiting for the update broadcast.
                refreshFavoriteIcon(favoritesUseCase.toggleFavoriteSync(it))
            }
            true
        }
        favoriteIcon = item
        refreshFavoriteIcon(
            UserSelectedEntityQueries.isFavorite(
                MyApplication.getInstance().daoSession,
                podcast
            )
        )
        binding.toolbar.apply {
            // The title TextView is taken as the toolbar's first TextView child; a marquee only
            // scrolls when the view is single line and selected, and a repeat limit of -1 makes it
            // scroll without end.
            children.filterIsInstance<TextView>().firstOrNull()?.apply {
                this.isSingleLine = true
                this.ellipsize = TextUtils.TruncateAt.MARQUEE
                this.isSelected = true
                this.marqueeRepeatLimit = -1
            }
        }

        // The block ends with Picasso's into call, which returns a non-null Unit, so the fallback
        // below runs only when podcast is null.
        podcast?.run {
            binding.tvPodcastDescription.text = description
            Picasso.get()
                .load(imageURL)
                .fit()
                .centerCrop()
                .into(binding.ivPodcastIcon)
        } ?: run {
            binding.tvPodcastDescription.text = ""
            binding.headerLayout.visibility = View.GONE
        }

        // Start Tracks section

        val spanCount = resources.getInteger(R.integer.v_best_span_total)
        val layoutManager = WrapContentGridLayoutManager(requireContext(), spanCount)
        // Span sizes come from the adapter; if the adapter is null the lookup returns 0, but it is
        // assigned just below, before the layout manager is attached to the RecyclerView.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return episodesAdapter?.getSpanSize(requireContext().resources, position) ?: 0
            }
        }
        episodesAdapter = PodcastDetailAdapter(requireContext()).apply {
            // Detaches the item action listener when the view is destroyed, so the adapter stops
            // holding a listener built from this fragment.
            observeOnDestroyView {
                onItemActionListener = null
            }
            onItemActionListener = PodcastDetailItemActionListener(this@PodcastDetailFragment)
        }

        binding.rvEpisodes.layoutManager = layoutManager
        binding.rvEpisodes.adapter = episodesAdapter

        viewModel.detailRequest.observe(viewLifecycleOwner, PodcastDetailRequestObserver(this))

        // Both listeners hold the fragment only through a WeakReference, so the connection does
        // not keep the fragment from being garbage collected; a cleared reference makes each
        // callback do nothing.
        mediaBrowserConnection = MyMediaBrowserConnection(
            requireContext(),
            MediaService2::class.java
        ).apply {
            this.setConnectionListener(ConnectionListener(this@PodcastDetailFragment.getWeak()))
        }
        mediaBrowserConnection!!.addMediaControllerListener(
            DataListener(this.getWeak())
        )

        // Let FullStory record these views
        FSWrapper.apply {
            unmask(binding.toolbar)
            unmask(binding.ivPodcastIcon)
            unmask(binding.tvPodcastDescription)
        }
    }

    /**
     * Does nothing before favoriteIcon is set in onViewCreated.
     */
    private fun refreshFavoriteIcon(favorited: Boolean) {
        val icon = if (favorited) {
            R.drawable.cr_grid_action_favorite_filled
        } else {
            R.drawable.cr_grid_action_favorite
        }
        favoriteIcon?.setIcon(icon)
    }

    /**
     * On each user-selection update broadcast the favorite state is read again from the database,
     * so a change made on another screen also updates this icon.
     */
    private val eventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    val favorited = UserSelectedEntityQueries.isFavorite(
                        MyApplication.getInstance().daoSession,
                        podcast
                    )
                    refreshFavoriteIcon(favorited)
                }
            }
        }
    }

    private val billingModule by lazy { createBillingModule() }

    private val purchaseListener = object : BillingModule.PurchaseListener {
        override fun onAppPurchased(appSkuPrice: AppSkuPrice, hasRemoveads: Boolean) {
            // Posting to the main looper makes the adapter refresh run on the UI thread, whatever
            // thread delivers the purchase callback.
            Handler(Looper.getMainLooper()).post {
                episodesAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * On connect, the state is taken from the controller's current playback state and metadata, so
     * the selection shown is right even if playback began before this screen opened.
     */
    class ConnectionListener(val owner: WeakReference<PodcastDetailFragment>) :
        MyMediaBrowserConnection.ConnectionListener {
        override fun onConnected(mediaController: MediaControllerCompat) {
            val it = owner.get()
            if (it != null) {
                it.isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.playbackState)
                val currentPlayable = MediaMetadataUtils.fromMetadataToId(mediaController.metadata)
                it.currentPlayable = currentPlayable
                it.episodesAdapter?.updateSelected(it.isPlaying, currentPlayable)
            }
        }

        override fun onDisconnected() {
            val it = owner.get()
            if (it != null) {
                // The connection is gone, and its controller with it: nothing shows as playing.
                it.isPlaying = false
                it.currentPlayable = null
                it.episodesAdapter?.updateSelected(false, null)
            }
        }
    }

    class DataListener(val owner: WeakReference<PodcastDetailFragment>) :
        MyMediaBrowserConnection.DataListener {
        /**
         * A playback change keeps the stored currentPlayable, and a metadata change keeps the
         * stored isPlaying; for example, if episode B's metadata arrives while playing, the
         * adapter receives updateSelected(true, B).
         */
        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            val it = owner.get()
            if (it != null) {
                val playing = PlaybackStateUtils.isLoadingOrPlaying(state)
                it.isPlaying = playing
                it.episodesAdapter?.updateSelected(playing, it.currentPlayable)
            }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            val it = owner.get()
            if (it != null) {
                val currentPlayable = MediaMetadataUtils.fromMetadataToId(metadata)
                it.currentPlayable = currentPlayable
                it.episodesAdapter?.updateSelected(it.isPlaying, currentPlayable)
            }
        }
    }
}
