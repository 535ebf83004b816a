package com.tordato.countryradios.screens.world.filterlist

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import broadcast.LocalBroadcasts
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import databinding.CrFragmentWorldPlayablesFilterListBinding
import emisoras.dominicanas.online.radio.R
import events.EventsManager
import grid.StationsSpanSizeLookup
import java.lang.ref.WeakReference
import location.LocationTracker
import player.PlayableClickHandler
import prefs.Preferences
import stations.StationsAdapter
import ui.DrawableUtils
import ui.ListingTypeMenuToggle
import v4.AdsHelper
import worldfilter.WorldPlayablesFilterListFragmentArgs
import worldfilter.WorldPlayablesFilterListViewModel

class WorldPlayablesFilterListFragment : Fragment() {

    // Broadcast stuff
    val broadcastManagerLazy = lazy { CountryRadiosApplication.instance.eventsManager }
    /**
     * Registered in onStart and unregistered in onStop, so the list is only redrawn on events
     * while the fragment is started.
     */
    val broadcastListener = EventsManager.Listener { radiosAdapter?.notifyDataSetChanged() }

    // Analytics
    val state get() = analyticsStateLazy.value
    val analyticsStateLazy = lazy { CountryRadiosApplication.instance.analyticsManager }

    var binding: CrFragmentWorldPlayablesFilterListBinding by com.google.common.util.concurrent.c_2.u(this)
        private set
    var radiosAdapter: StationsAdapter? = null
    var hasLoaded: Boolean = false
    lateinit var listingToggle: ListingTypeMenuToggle
    var adsHelper: AdsHelper? = null

    var genreId: Long? = null
    var countryId: Long? = null
    var listName: String? = null

    // ViewModels
    val viewModel by viewModels<WorldPlayablesFilterListViewModel> {
        WorldPlayablesFilterListViewModel.Factory(requireActivity().application)
    }

    // Location tracker
    lateinit var locationTracker: LocationTracker
    val filterLazy = lazy { requireContext().applicationContext }

    /**
     * Handles the user-selection and list-presentation broadcasts named in onStart by rebinding
     * every row.
     */
    val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            radiosAdapter?.notifyDataSetChanged()
        }
    }


    /**
     * When the preference has never been set, it counts as true, so grid is the default.
     */
    fun isGridPreferred(): Boolean {
        val application = requireActivity().application
        val resolvedListPresentationType =
            if (Preferences.getBoolean(application, R.string.pref_key_best_list_is_grid, true)) {
                ListPresentationType.Grid
            } else {
                ListPresentationType.Lists
            }
        return when (resolvedListPresentationType) {
            ListPresentationType.Grid -> true
            ListPresentationType.Lists -> false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CrFragmentWorldPlayablesFilterListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()

        // onViewCreated runs before onStart, so the lateinit tracker is set by this point.
        locationTracker.start()

        val context = requireContext()
        LocalBroadcasts.register(
            context,
            broadcastReceiver,
            arrayOf(
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
            )
        )

        broadcastManagerLazy.value.register(broadcastListener)
    }

    override fun onStop() {
        super.onStop()
        broadcastManagerLazy.value.unregister(broadcastListener)

        // Unregisters in the reverse order of onStart, so both receivers are detached before the
        // tracker stops.
        LocalBroadcasts.unregister(requireContext(), broadcastReceiver)

        locationTracker.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val arguments = arguments
        if (arguments != null) {
            val safeArgs = WorldPlayablesFilterListFragmentArgs.fromBundle(arguments)
            // A missing or non-numeric argument becomes null. For example, "42" gives 42 and "abc"
            // gives null, so that filter is dropped.
            genreId = safeArgs.argGenreId?.toLongOrNull()
            countryId = safeArgs.argCountryId?.toLongOrNull()
            listName = safeArgs.argName
        }

        locationTracker = LocationTracker(view.context.applicationContext).also {
            // The listener holds the fragment only weakly. Once the fragment is collected, a late
            // location update does nothing.
            val fragmentRef = WeakReference(this@WorldPlayablesFilterListFragment)
            // When a location arrives, it fetches again with the same filters so the list can be
            // re-sorted.
            it.sortLocationListener = {
                fragmentRef.get()?.let { fragment ->
                    fragment.viewModel.fetchWorldPlayables(genreId = fragment.genreId, countryId = fragment.countryId)
                }
            }
        }
        val readyFragmentRef = WeakReference(this)
        locationTracker.requestLocation { readyFragmentRef.get()?.radiosAdapter?.notifyDataSetChanged() }
        with(binding) {
            // Shared by the navigation icon and a tap anywhere on the toolbar.
            val onBackAction = { view.findNavController().popBackStack() }
            toolbar.apply {
                setNavigationIcon(R.drawable.cr_grid_action_back)
                setNavigationOnClickListener { onBackAction() }
                setOnClickListener { onBackAction() }
                inflateMenu(R.menu.cr_menu_filter_radios)
                title = listName

                menu.findItem(R.id.action_search)
                    .setOnMenuItemClickListener {
                        view.findNavController()
                            .navigate(
                                WorldPlayablesFilterListFragmentDirections.actionWorldPlayablesFilterListFragmentToSearchFragment()
                            )
                        return@setOnMenuItemClickListener true
                    }

                listingToggle = ListingTypeMenuToggle(
                    menu.findItem(R.id.action_listing_type_list),
                    menu.findItem(R.id.action_listing_type_grid)
                ).also {
                    // Switching from the menu changes the adapter's layout right away.
                    it.onListingTypeChanged = { isGrid -> radiosAdapter?.isGrid = isGrid }
                }

                isVisible = true
            }
            val context = requireContext()
            val gridConfig = CountryRadiosApplication.instance.gridConfig
            radiosAdapter = StationsAdapter(
                DrawableUtils.getDrawable(context, R.drawable.mytuner_vec_placeholder_stations),
                gridConfig.spanCount,
                gridConfig.horizontalPadding,
                gridConfig.verticalPadding,
                gridConfig.itemPadding
            ).apply {
                rvRadiosList.adapter = this
                // The span lookup is built from the same adapter, so row widths follow its items
                // and the grid span count.
                rvRadiosList.layoutManager = WrapContentGridLayoutManager(gridConfig.spanCount).also {
                    it.setSpanSizeLookup(
                        StationsSpanSizeLookup(
                            this,
                            context
                        )
                    )
                }
                com.google.common.util.concurrent.c_2.o(this@WorldPlayablesFilterListFragment) {
                    viewModel.isLoading.collect { isLoading ->
                        pbLoading.isVisible = isLoading
                    }
                }
                onStationClickListener = PlayableClickHandler(this@WorldPlayablesFilterListFragment)
            }
            // Unlike the group lists, the layout size here may change with its contents.
            rvRadiosList.setHasFixedSize(false)
        }
        // The toggle and the adapter are both set from the stored preference before any data
        // arrives, so they start out agreeing.
        val isGrid = isGridPreferred()
        listingToggle.setGrid(isGrid)
        radiosAdapter?.isGrid = isGrid

        // Bound to the view lifecycle, so a recreated view gets a fresh observer. The empty
        // message is shown only for an empty result.
        viewModel.radiosLiveData.observe(viewLifecycleOwner, Observer {
            radiosAdapter?.submitList(it)
            binding.tvEmptyMessage.isVisible = it.isEmpty()
            hasLoaded = true
        })
        // This is the first load. The location listener repeats it with the same genre and country
        // ids.
        viewModel.fetchWorldPlayables(genreId = genreId, countryId = countryId)

        state.viewedWorldRadiosByAnyList()
    }
}
