/*
 * Lists world playables in a RecyclerView fed by a concatenated adapter: a WorldHeaderAdapter
 * first, then a PlayablesAdapter laid out by a grid manager with PlayablesSpanSizeLookup.
 * onViewCreated builds the header controls, adapters and session logger, then observes listItems
 * from the fragment-scoped WorldPlayablesViewModel on the view lifecycle. onStart and onStop are
 * mirrored: each registers or removes the event receiver and the billing listener and makes the
 * matching logger call. sessionLogger is lateinit and assigned only in onViewCreated, so the
 * onStart call depends on the view having been created first, which the fragment lifecycle
 * ensures. onResume records a screen-view analytics event every time the screen returns to the
 * foreground.
 */
package com.tordato.countryradios.screens.world

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ConcatAdapter
import com.garlano.android.fragment.viewBinding
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.customviews.ListingTypeAlternativeView
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.databinding.CrFragmentWorldPlayablesBinding
import com.tordato.countryradios.screens.common.listingtype.ListingType
import com.tordato.countryradios.screens.common.usecases.listingtype.ChangeListingTypeUseCase
import com.tordato.countryradios.screens.home.tabitem.PlayablesAdapter
import com.tordato.countryradios.screens.main.MainActivityViewModel
import emisoras.dominicanas.online.radio.R
import kotlinx.coroutines.launch
import timber.log.Timber
import java.lang.ref.WeakReference
import kotlin.NoWhenBranchMatchedException

class WorldPlayablesFragment : Fragment() {
    private val analytics = MyApplication.instance.analyticsManager
    private val billingHelper = MyApplication.instance.billingModule
    private var binding: CrFragmentWorldPlayablesBinding by viewBinding()
    private val mainViewModel by activityViewModels<MainActivityViewModel>()
    /**
     * Scoped to this fragment, unlike mainViewModel, which is shared through the activity; the
     * default factory builds it.
     */
    private val nearMeViewModel by viewModels<WorldPlayablesViewModel>()
    private val updateListener = object : BillingModule.PurchaseListener {
        override fun onAppPurchased(appSkuPrice: AppSkuPrice, isSubscription: Boolean) {
            view?.let { v -> v.post { playablesAdapter?.refreshLayoutForNativeAds(v.context) } }
        }
    }
    private val eventReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED") playablesAdapter?.let {
                it.isGridPresentationEnabled = PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_best_list_is_grid, true)
                binding.dynamicHeader.listingType.setGrid(it.isGridPresentationEnabled, false)
                it.refreshLayoutForNativeAds(requireContext())
            } else playablesAdapter?.updateAllViews()
        }
    }
    private var playablesAdapter: PlayablesAdapter? = null
    private lateinit var sessionLogger: MyMediaBrowserConnection
    private var isListLoaded = false
    private var playbackMapping: MediaServiceMediaId? = null
    private var isPlaying = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is stored before the root is returned so that onViewCreated can read it.
        return CrFragmentWorldPlayablesBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onResume() {
        super.onResume()
        Timber.d("viewedWorldRadiosMainTop()")
        // This runs on every resume, so returning to the screen logs a new view each time.
        analytics.viewedWorldRadiosMainTop()
    }

    override fun onStart() {
        super.onStart()
        sessionLogger.connect()
        // The receiver listens for two actions, a user selection update and a change of list
        // presentation type. It is unregistered in onStop, so it is active only while the fragment
        // is started.
        EventsHelper.registerReceiver(
            requireContext(),
            eventReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
        // The purchase listener is added again on each start; the same listener instance is
        // removed in onStop.
        billingHelper.addPurchaseListener(updateListener)
    }

    override fun onStop() {
        super.onStop()
        sessionLogger.disconnect()
        EventsHelper.unregisterReceiver(requireContext(), eventReceiver)
        billingHelper.removePurchaseListener(updateListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val header = binding.dynamicHeader
        header.setOnSearchClickListener { mainViewModel.openSearch() }
        header.btnSettings.setOnClickListener { findNavController().navigate(R.id.settings) }
        val listTypeSelected = ChangeListingTypeUseCase(requireActivity().application, analytics)
        header.listingType.onListTypeSelected = ListingTypeAlternativeView.OnListTypeSelected { isGrid -> listTypeSelected(isGrid) }
        // Preferred listing type: grid or list
        val listingType =
            if (PreferencesHelpers.getBooleanSetting(requireActivity().application, R.string.pref_key_best_list_is_grid, true)) ListingType.GRID else ListingType.LIST
        // The preference, which defaults to true, selects grid or list.
        val isGrid = when (listingType) {
            ListingType.LIST -> false
            ListingType.GRID -> true
        }
        header.listingType.setGrid(isGrid, false)

        val headerAdapter = WorldHeaderAdapter { action -> findNavController().navigate(action) }
        val context = requireContext()
        val remoteConfig = CountryRadiosApplication.instance.uiRemoteConfig
        // The adapter takes a placeholder drawable plus remote-config grid settings: span count,
        // whether item width drives the grid, the item width and the spacing in dp.
        val adapter = PlayablesAdapter(
            ContextCompat.getDrawable(context, R.drawable.mytuner_vec_placeholder_stations),
            remoteConfig.gridSpanCount(),
            remoteConfig.isWidthBasedGridEnabled(),
            remoteConfig.widthForGridItemDp(),
            remoteConfig.gridItemSpacingDp()
        )
        playablesAdapter = adapter
        adapter.onItemClickListener = { mainViewModel.userClickedItem(it, null) }
        val concatAdapter = ConcatAdapter()
        val layoutManager = WrapContentGridLayoutManager(remoteConfig.gridSpanCount())
        // The layout manager's span count and the adapter's come from the same remote-config
        // value. The lookup receives both the concat adapter and the playables adapter so it can
        // resolve positions across the two.
        layoutManager.spanSizeLookup = PlayablesSpanSizeLookup(concatAdapter, layoutManager, adapter, context)
        binding.rvList.apply {
            setHasFixedSize(true)
            // Up to 30 off-screen item views are kept before they are recycled.
            setItemViewCacheSize(30)
        }
        playablesAdapter?.let {
            // The grid flag is read again from the same preference with the same default, so it
            // matches the header's setGrid state.
            it.isGridPresentationEnabled = PreferencesHelpers.getBooleanSetting(getContext(), R.string.pref_key_best_list_is_grid, true)
            it.resetImageHandler(requireContext())
        }
        viewLifecycleOwner.lifecycleScope.launch { nearMeViewModel.loadItems() }
        // Order matters: the header is added before the playables, so it occupies the first
        // positions.
        concatAdapter.addAdapter(headerAdapter)
        concatAdapter.addAdapter(adapter)
        binding.rvList.adapter = concatAdapter
        binding.rvList.layoutManager = layoutManager

        // The logger callbacks receive only a WeakReference, so they hold no strong reference to
        // the fragment.
        val weakThis = WeakReference(this)
        val logger = MyMediaBrowserConnection(requireContext(), MediaService2::class.java)
        logger.setConnectionListener(object : MyMediaBrowserConnection.ConnectionListener {
            override fun onConnected(mediaController: MediaControllerCompat) {
                weakThis.get()?.showPlaying(PlaybackStateUtils.isLoadingOrPlaying(mediaController.playbackState),
                    MediaMetadataUtils.fromMetadataToId(mediaController.metadata))
            }

            override fun onDisconnected() {
                weakThis.get()?.showPlaying(false, null)
            }
        })
        logger.addMediaControllerListener(object : MyMediaBrowserConnection.DataListener {
            override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
                weakThis.get()?.run { showPlaying(PlaybackStateUtils.isLoadingOrPlaying(state), playbackMapping) }
            }

            override fun onMetadataChanged(metadata: MediaMetadataCompat) {
                weakThis.get()?.run { showPlaying(isPlaying, MediaMetadataUtils.fromMetadataToId(metadata)) }
            }
        })
        // Assigned here, before onStart uses it through sessionLogger.connect().
        sessionLogger = logger

        val observerContext = requireContext()
        // Observed with viewLifecycleOwner, so the observer is removed when the view is destroyed.
        // The context is captured once, at view creation.
        nearMeViewModel.listItems.observe(viewLifecycleOwner, Observer { items ->
            playablesAdapter?.updateData(observerContext, items)
            isListLoaded = true
        })
    }

    private fun showPlaying(isPlaying: Boolean, playable: MediaServiceMediaId?) {
        this.isPlaying = isPlaying
        playbackMapping = playable
        playablesAdapter?.updateSelected(isPlaying, playable)
    }
}
