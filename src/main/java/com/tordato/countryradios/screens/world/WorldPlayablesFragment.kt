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

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.Q
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.p0
import androidx.navigation.fragment.l
import androidx.navigation.m
import androidx.webkit.internal.r
import com.garlano.ituner.BillingUpdateListener
import com.garlano.ituner.ITunerApp
import com.garlano.ituner.application.activities.WeakFragmentCallback
import com.garlano.ituner.media.service2.session.mapping.PlaybackMapper
import com.garlano.ituner.usecases.volume.ListTypeSelectedAction
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.databinding.CrFragmentWorldPlayablesBinding
import com.tordato.countryradios.screens.favoritesrecents.ListTypeSelectedCallback
import com.tordato.countryradios.screens.home.tabitem.PlayablesAdapter
import com.tordato.countryradios.screens.main.MainViewModel
import com.google.common.util.concurrent.f
import com.google.common.util.concurrent.g
import emisoras.dominicanas.online.radio.R
import java.lang.ref.WeakReference
import kotlin.NoWhenBranchMatchedException

class WorldPlayablesFragment : Fragment() {
    private val analytics = ITunerApp.instance.analytics
    private val billingHelper = ITunerApp.instance.billingHelper
    private var binding: CrFragmentWorldPlayablesBinding by f.H(this)
    private val mainViewModel by activityViewModels<MainViewModel>()
    /**
     * Scoped to this fragment, unlike mainViewModel, which is shared through the activity; the
     * factory comes from WorldPlayablesActions(this, 1).
     */
    private val nearMeViewModel by viewModels<WorldPlayablesViewModel>(
        factoryProducer = WorldPlayablesActions(this, 1)
    )
    private val updateListener = BillingUpdateListener(this, 11)
    private val eventReceiver = com.facebook.internal.d(this, 21)
    private var playablesAdapter: PlayablesAdapter? = null
    private lateinit var sessionLogger: com.google.firebase.crashlytics.internal.persistence.c
    private var isListLoaded = false
    private var playbackMapping: PlaybackMapper? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is stored before the root is returned so that onViewCreated can read it.
        return CrFragmentWorldPlayablesBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onResume() {
        super.onResume()
        timber.log.d.a.a("viewedWorldRadiosMainTop()")
        // This runs on every resume, so returning to the screen logs a new view each time.
        androidx.versionedparcelable.a.w(null, "V2_VIEWED_WORLD_MAIN_TOP", analytics.eventTracker)
    }

    override fun onStart() {
        super.onStart()
        sessionLogger.p()
        // The receiver listens for two actions, a user selection update and a change of list
        // presentation type. It is unregistered in onStop, so it is active only while the fragment
        // is started.
        EventsHelper.registerReceiver(
            requireContext(),
            eventReceiver,
            arrayOf(
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
            )
        )
        // The ad-free status is requested again on each start; the same listener instance is
        // removed in onStop.
        billingHelper.getAdFreeProductsStatus(updateListener)
    }

    override fun onStop() {
        super.onStop()
        sessionLogger.s()
        EventsHelper.unregisterReceiver(requireContext(), eventReceiver)
        billingHelper.removeAdFreeProductsStatusListener(updateListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val header = binding.dynamicHeader
        header.setOnSearchClickListener(androidx.mediarouter.app.c(this, 18))
        val listTypeSelected = ListTypeSelectedAction(9, requireActivity().application, analytics)
        header.listingType.onListTypeSelected = ListTypeSelectedCallback(listTypeSelected, 5)
        // Preferred listing type: grid or list
        val listingType = androidx.compose.animation.core.e.e(
            if (g.n(requireActivity().application, R.string.pref_key_best_list_is_grid, true)) 2 else 1
        )
        // The preference, which defaults to true, selects the argument 2 or 1. The value returned
        // by e.e must be 0 (list) or 1 (grid); any other value throws
        // NoWhenBranchMatchedException.
        val isGrid = when (listingType) {
            0 -> false
            1 -> true
            else -> throw NoWhenBranchMatchedException()
        }
        header.listingType.setGrid(isGrid, false)

        val headerAdapter = WorldHeaderAdapter(p0(this, 13))
        val context = requireContext()
        val remoteConfig = CountryRadiosApplication.instance.remoteConfig
        // The adapter takes a placeholder drawable plus remote-config grid settings: span count,
        // whether item width drives the grid, the item width and the spacing in dp.
        val adapter = PlayablesAdapter(
            com.facebook.appevents.g.s(context, R.drawable.mytuner_vec_placeholder_stations),
            remoteConfig.gridSpanCount(),
            remoteConfig.isWidthBasedGridEnabled(),
            remoteConfig.widthForGridItemDp(),
            remoteConfig.gridItemSpacingDp()
        )
        playablesAdapter = adapter
        adapter.onItemClickListener = r(this, 23)
        val concatAdapter = androidx.recyclerview.widget.c()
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
            it.isGridPresentationEnabled = g.n(getContext(), R.string.pref_key_best_list_is_grid, true)
            it.resetImageHandler(requireContext())
        }
        f.y(this, WorldPlayablesActions(this, 0))
        // Order matters: the header is added before the playables, so it occupies the first
        // positions.
        concatAdapter.a(headerAdapter)
        concatAdapter.a(adapter)
        binding.rvList.adapter = concatAdapter
        binding.rvList.layoutManager = layoutManager

        // The logger callbacks receive only a WeakReference, so they hold no strong reference to
        // the fragment.
        val weakThis = WeakReference(this)
        val logger = com.google.firebase.crashlytics.internal.persistence.c(requireContext(), 3)
        logger.f_3 = Q(weakThis, 25)
        logger.m(WeakFragmentCallback(weakThis, 11))
        // Assigned here, before onStart uses it through sessionLogger.p().
        sessionLogger = logger

        val observerContext = requireContext()
        // Observed with viewLifecycleOwner, so the observer is removed when the view is destroyed.
        // The context is captured once, at view creation.
        nearMeViewModel.listItems.observe(viewLifecycleOwner, l(15, m(8, this, observerContext)))
    }
}
