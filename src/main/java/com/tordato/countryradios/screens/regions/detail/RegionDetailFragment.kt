/*
 * Shows the radios of one region, loaded by RegionDetailViewModel for the region id read from the
 * navigation arguments, and marks the item that is playing. onViewCreated reads the arguments,
 * builds the media browser connection, toolbar menu and adapter, then observes the view model
 * before the first load. onStart and onStop connect and disconnect the connection, broadcast
 * receiver and purchase listener; onStart needs the lateinit connection that onViewCreated
 * creates. Two nested listener classes hold a weak reference to the fragment, update isPlaying and
 * currentPlayable, and push both into the adapter.
 */
package com.tordato.countryradios.screens.regions.detail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.findNavController

import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.fragment.viewBinding
import com.garlano.android.weak
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.fullstory.FSWrapper
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.databinding.CrFragmentRegionDetailBinding
import com.tordato.countryradios.screens.common.adapters.PlayableAdapters
import com.tordato.countryradios.screens.common.listingtype.ListingType
import com.tordato.countryradios.screens.common.listingtype.ListingTypeMenuController
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter

import emisoras.dominicanas.online.radio.R

import java.lang.ref.WeakReference

class RegionDetailFragment : Fragment() {

    /**
     * Stays null until onViewCreated reads the arguments; while it is null, reloadListItems
     * returns without loading anything.
     */
    internal var regionId: Long? = null
    private var regionName: String? = null

    internal val analyticsManager: AnalyticsManager2 by lazy(::analyticsManagerInitializer)

    /**
     * The view model factory below builds its own RecentFavoritesUseCase, so this lazy instance is
     * not the one the view model uses.
     */
    internal val favoritesUseCase: RecentFavoritesUseCase by lazy {
        RecentFavoritesUseCase(UserContentRepository(), PodcastsRepository, analyticsManager)
    }
    private var binding: CrFragmentRegionDetailBinding by viewBinding()
    /**
     * The view model store comes from RegionDetailViewModelStoreProvider, which is given a lazy
     * reference to this fragment; the factory supplies the repository and use case the view model
     * is built with.
     */
    private val viewModel: RegionDetailViewModel by createViewModelLazy(RegionDetailViewModel::class, RegionDetailViewModelStoreProvider(lazy { this }), factoryProducer = {
        RegionDetailViewModel.Factory(
            countryContentRepository = CountryContentRepository(GetLastLocationAny),
            recentFavoritesUseCase = RecentFavoritesUseCase(
                userRepository = UserContentRepository(),
                podcastRepository = PodcastsRepository,
                analyticsManager = analyticsManager,
            ),
        )
    })

    private val billingModule: BillingModule by lazy(::billingModuleInitializer)
    private val purchaseListener = object : BillingModule.PurchaseListener {
        override fun onAppPurchased(appSkuPrice: AppSkuPrice, isSubscription: Boolean) {
            // Posting to the main looper makes viewModel.loadDetail run on the main thread,
            // whatever thread the billing module calls back on.
            Handler(Looper.getMainLooper()).post { reloadListItems() }
        }
    }

    internal var adapter: HomeTabItemAdapter<Radio>? = null

    internal lateinit var mediaBrowserConnection: MyMediaBrowserConnection
    /**
     * Shared by ConnectionListener and DataListener: each callback replaces one or both values and
     * always passes the pair to adapter.updateSelected.
     */
    private var isPlaying: Boolean = false
    private var currentPlayable: MediaServiceMediaId? = null

    private val eventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    // Selection updates refresh every item view only in list mode; in grid mode
                    // this event changes nothing.
                    if (!isGridModeEnabled) {
                        adapter?.updateAllViews()
                    }
                }

                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> {
                    // The preference is read once so the menu icons and the adapter get the same
                    // value.
                    val isGridEnabled = isGridModeEnabled
                    listingTypeMenuController.updateIcons(isGridEnabled)
                    adapter?.apply {
                        this.isGridModeEnabled = isGridEnabled
                        this.refreshLayoutForNativeAds(requireContext())
                    }
                }
            }
        }
    }

    /**
     * Re-read from preferences on every access, defaulting to true (grid) when unset;
     * requireActivity throws if the fragment is not attached.
     */
    private val isGridModeEnabled: Boolean
        get() = PreferencesHelpers.getBooleanSetting(
            requireActivity().application,
            R.string.pref_key_best_list_is_grid,
            true,
        )

    private lateinit var listingTypeMenuController: ListingTypeMenuController

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CrFragmentRegionDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * onViewCreated runs before onStart, so the lateinit connection is already built here.
     */
    override fun onStart() {
        super.onStart()
        mediaBrowserConnection.connect()

        // Broadcast receivers
        EventsHelper.registerReceiver(
            requireContext(),
            eventsReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED",
        )

        // Billing module
        billingModule.addPurchaseListener(purchaseListener)
    }

    /**
     * Undoes each registration made in onStart, so no purchase or broadcast callback reaches the
     * fragment while it is stopped.
     */
    override fun onStop() {
        super.onStop()
        billingModule.removePurchaseListener(purchaseListener)
        EventsHelper.unregisterReceiver(requireContext(), eventsReceiver)
        mediaBrowserConnection.disconnect()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With no arguments, regionId stays null, the toolbar title is null and the list is never
        // loaded.
        arguments?.let {
            val args = RegionDetailFragmentArgs.fromBundle(it)
            regionId = args.argRegionId
            regionName = args.argRegionName
        }
        mediaBrowserConnection = MyMediaBrowserConnection(
            view.context.applicationContext,
            MediaService2::class.java,
        )
        // Both listeners get a weak reference, so the connection does not keep the fragment alive;
        // their callbacks do nothing once it has been collected.
        mediaBrowserConnection.setConnectionListener(ConnectionListener(weak))
        mediaBrowserConnection.addMediaControllerListener(DataListener(weak))
        with(binding.toolbar) {
            val navigateBack = RegionDetailNavigateBack(this@RegionDetailFragment, view)
            setNavigationIcon(R.drawable.cr_grid_action_back)
            setNavigationOnClickListener { navigateBack() }
            setOnClickListener { navigateBack() }
            // Initialize the menu with our menu XML
            inflateMenu(R.menu.cr_menu_region_detail_alternative)
            title = regionName

            // Search
            menu.findItem(R.id.action_search).setOnMenuItemClickListener {
                view.findNavController().navigate(R.id.action_to_searchFragment)
                true
            }

            // Presentation mode
            listingTypeMenuController = ListingTypeMenuController(
                actionTypeList = menu.findItem(R.id.action_listing_type_list),
                actionTypeGrid = menu.findItem(R.id.action_listing_type_grid),
            ).apply {
                // RegionDetailListTypeListener receives the fragment itself, so list or grid
                // changes picked from the menu can reach this fragment.
                onListTypeChanged = RegionDetailListTypeListener(this@RegionDetailFragment)
            }

            visibility = View.VISIBLE
        }
        adapter =
            PlayableAdapters.bindHomeTabItemAdapter<Radio>(context = requireContext(), recyclerView = binding.rvRadiosList).also {
                // The adapter is dropped when the view is destroyed; later callbacks that use
                // adapter?. then do nothing.
                observeOnDestroyView { adapter = null }
                it.onItemActionListener = RegionDetailItemListener(this)
            }
        // Fixed size is turned off because items change between list and grid layouts.
        binding.rvRadiosList.setHasFixedSize(false)
        // Syncs the menu icons and the adapter layout with the stored preference before any data
        // arrives.
        val isGridEnabled = isGridModeEnabled
        listingTypeMenuController.updateIcons(isGridEnabled)
        adapter?.isGridModeEnabled = isGridEnabled
        val context = requireContext()
        // Loading shows the progress bar and hides the empty message; Success hides the progress
        // bar and shows the empty message only for an empty list; every other state hides the
        // progress bar and shows the empty message.
        viewModel.detailRequest.observe(viewLifecycleOwner) { request ->
            when (request) {
                is AppAsyncRequest.Loading -> {
                    binding.pbLoading.visibility = View.VISIBLE
                    binding.tvEmptyMessage.visibility = View.GONE
                }

                is AppAsyncRequest.Success -> {
                    binding.pbLoading.visibility = View.GONE
                    val radios = request.data
                    binding.tvEmptyMessage.visibility = if (radios.isEmpty()) View.VISIBLE else View.GONE
                    // Uses the context captured when the view was created, not the one current
                    // when the result arrives.
                    adapter?.updateData(context, radios)
                }

                else -> {
                    binding.pbLoading.visibility = View.GONE
                    binding.tvEmptyMessage.visibility = View.VISIBLE
                }
            }
        }
        // The first load runs after the observer is attached, so the Loading state it emits can be
        // shown.
        reloadListItems()
        analyticsManager.viewedRegionDetail()
        FSWrapper.unmask(binding.toolbar)
    }

    private fun reloadListItems() {
        val regionId = regionId ?: return
        viewModel.loadDetail(regionId)
    }

    /**
     * Connecting seeds the playing state from the controller's current playback state and
     * metadata; disconnecting clears it so no item stays marked.
     */
    class ConnectionListener(private val owner: WeakReference<RegionDetailFragment>) :
        MyMediaBrowserConnection.ConnectionListener {
        override fun onConnected(mediaController: MediaControllerCompat) {
            owner.get()?.run {
                // Loading counts as playing, so a station that is still buffering is already
                // marked as playing.
                isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.playbackState)
                currentPlayable = MediaMetadataUtils.fromMetadataToId(mediaController.metadata)
                adapter?.updateSelected(isPlaying, currentPlayable)
            }
        }

        override fun onDisconnected() {
            owner.get()?.run {
                isPlaying = false
                currentPlayable = null
                adapter?.updateSelected(false, null)
            }
        }
    }

    /**
     * Applies later metadata and playback changes; each callback replaces only the value its event
     * carries and keeps the other.
     */
    class DataListener(private val owner: WeakReference<RegionDetailFragment>) :
        MyMediaBrowserConnection.DataListener {
        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            owner.get()?.run {
                // A new station id keeps the previous isPlaying until the next playback state
                // arrives.
                currentPlayable = MediaMetadataUtils.fromMetadataToId(metadata)
                adapter?.updateSelected(isPlaying, currentPlayable)
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            owner.get()?.run {
                isPlaying = PlaybackStateUtils.isLoadingOrPlaying(state)
                adapter?.updateSelected(isPlaying, currentPlayable)
            }
        }
    }
}
