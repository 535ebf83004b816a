/*
 * Lists world stations filtered by the genre and/or country ids taken from the navigation
 * arguments. onViewCreated parses the arguments, builds the location tracker, toolbar menu and
 * adapter, applies the stored grid-or-list mode, then observes radiosLiveData and starts the first
 * fetch. The location tracker and the broadcast receiver are started and registered in onStart and
 * released in onStop. Both depend on onViewCreated having run first, because locationTracker and
 * listingToggle are lateinit fields assigned there. The tracker's sort-location callback fetches
 * again with the same ids, and the listing-type broadcast switches the adapter's presentation
 * without recreating the view.
 */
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
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import com.garlano.android.fragment.viewBinding
import com.garlano.ituner.ad.AdManager
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager
import com.tordato.countryradios.databinding.CrFragmentWorldPlayablesFilterListBinding
import com.tordato.countryradios.screens.common.listingtype.ListingType
import com.tordato.countryradios.screens.common.listingtype.ListingTypeMenuController
import com.tordato.countryradios.screens.common.usecases.listingtype.ChangeListingTypeUseCase
import com.tordato.countryradios.screens.home.tabitem.PlayablesAdapter
import com.tordato.countryradios.screens.main.MainActivityViewModel
import com.tordato.countryradios.screens.world.PlayablesSpanSizeLookup
import emisoras.dominicanas.online.radio.R
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

class WorldPlayablesFilterListFragment : Fragment() {

    // Broadcast stuff
    val broadcastManagerLazy = lazy { EventsHelper }

    // Analytics
    val state get() = analyticsStateLazy.value
    /**
     * Created on first access through state, which happens at the end of onViewCreated.
     */
    val analyticsStateLazy = lazy { CountryRadiosApplication.instance.analyticsManager }

    var binding: CrFragmentWorldPlayablesFilterListBinding by viewBinding()
        private set
    var radiosAdapter: PlayablesAdapter? = null
    var hasLoaded: Boolean = false
    lateinit var listingToggle: ListingTypeMenuController
    var adsHelper: AdManager? = null
    val mainViewModel by activityViewModels<MainActivityViewModel>()

    /**
     * These three fields stay null when there are no arguments or when an id string is not a valid
     * number.
     */
    var genreId: Long? = null
    var countryId: Long? = null
    var listName: String? = null

    // ViewModels
    val viewModel by viewModels<WorldPlayablesFilterListViewModel> {
        // The factory receives the application, so the view model lives as long as this fragment's
        // own ViewModelStore.
        WorldPlayablesFilterListViewModel.Factory(requireActivity().application)
    }

    // Location tracker
    lateinit var locationTracker: LocationTracker
    val filterLazy = lazy { requireContext().applicationContext }

    /**
     * Handles the user-selection and list-presentation broadcasts named in onStart: the list takes
     * the stored mode, then every row is bound again.
     */
    val broadcastReceiver = object : BroadcastReceiver() {
        // A null intent or any other action, including the user-selection broadcast, falls through
        // to a plain rebind of every row.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED") {
                // The mode is read again from preferences, not from the intent, so the list ends
                // up matching whatever was saved last.
                radiosAdapter?.isGridPresentationEnabled = isGridPreferred()
                listingToggle.updateIcons(isGridPreferred())
            }
            radiosAdapter?.notifyDataSetChanged()
        }
    }


    /**
     * The preference defaults to true, so a user who has never chosen a mode gets the grid. The
     * value goes through ListingType, and the exhaustive when maps GRID to true and LIST to false.
     */
    fun isGridPreferred(): Boolean {
        val application = requireActivity().application
        val resolvedListPresentationType =
            if (PreferencesHelpers.getBooleanSetting(application, R.string.pref_key_best_list_is_grid, true)) {
                ListingType.GRID
            } else {
                ListingType.LIST
            }
        return when (resolvedListPresentationType) {
            ListingType.GRID -> true
            ListingType.LIST -> false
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

        // locationTracker is assigned in onViewCreated, which the fragment lifecycle runs before
        // onStart, so it is initialised by this point.
        locationTracker.start()

        val context = requireContext()
        // One receiver handles both actions; its onReceive tells them apart.
        broadcastManagerLazy.value.registerReceiver(
            context,
            broadcastReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
    }

    override fun onStop() {
        super.onStop()
        // Unregisters in the reverse order of onStart, so the receiver is detached before the
        // tracker stops.
        broadcastManagerLazy.value.unregisterReceiver(requireContext(), broadcastReceiver)

        locationTracker.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val arguments = arguments
        if (arguments != null) {
            val safeArgs = WorldPlayablesFilterListFragmentArgs.fromBundle(arguments)
            // toLongOrNull turns "12" into 12L but turns "abc" or an empty string into null, which
            // then leaves that filter unset.
            genreId = safeArgs.argGenreId?.toLongOrNull()
            countryId = safeArgs.argCountryId?.toLongOrNull()
            listName = safeArgs.argName
        }

        // The listener holds the fragment only through a WeakReference, so the tracker does not
        // keep it alive. The ids are read from the fragment when the callback fires, not when it
        // is set.
        locationTracker = LocationTracker(view.context.applicationContext).also {
            val fragmentRef = WeakReference(this@WorldPlayablesFilterListFragment)
            it.sortLocationListener = {
                fragmentRef.get()?.let { fragment ->
                    fragment.viewModel.fetchWorldPlayables(genreId = fragment.genreId, countryId = fragment.countryId)
                }
            }
        }
        val readyFragmentRef = WeakReference(this)
        // When the location request completes, the rows are only rebound; no new fetch is made
        // here.
        locationTracker.requestLocation { readyFragmentRef.get()?.radiosAdapter?.notifyDataSetChanged() }
        with(binding) {
            // Both the navigation icon and a tap anywhere on the toolbar pop the back stack.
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
                        // Returning true marks the menu click as handled.
                        return@setOnMenuItemClickListener true
                    }

                // This is the point where listingToggle gets its value; the broadcast receiver and
                // the initial updateIcons call below both depend on it.
                listingToggle = ListingTypeMenuController(
                    menu.findItem(R.id.action_listing_type_list),
                    menu.findItem(R.id.action_listing_type_grid)
                ).also {
                    // Switching from the menu saves the mode and tells the other lists; the
                    // broadcast changes this list's layout too.
                    it.onListTypeChanged = ListingTypeMenuController.OnListTypeChanged { isGrid ->
                        ChangeListingTypeUseCase(requireActivity().application, state)(isGrid)
                    }
                }

                isVisible = true
            }
            val context = requireContext()
            val gridConfig = CountryRadiosApplication.instance.uiRemoteConfig
            // The span count from remote config is passed both to the adapter and to the grid
            // layout manager, so the two agree on the number of columns.
            radiosAdapter = PlayablesAdapter(
                ContextCompat.getDrawable(context, R.drawable.mytuner_vec_placeholder_stations),
                gridConfig.gridSpanCount(),
                gridConfig.isWidthBasedGridEnabled(),
                gridConfig.widthForGridItemDp(),
                gridConfig.gridItemSpacingDp()
            ).apply {
                rvRadiosList.adapter = this
                rvRadiosList.layoutManager = WrapContentGridLayoutManager(gridConfig.gridSpanCount()).also {
                    // The lookup is handed the adapter, so each position's span can depend on the
                    // item and on the current mode.
                    it.setSpanSizeLookup(
                        PlayablesSpanSizeLookup(
                            this,
                            context
                        )
                    )
                }
                viewLifecycleOwner.lifecycleScope.launch {
                    viewModel.isLoading.collect { isLoading ->
                        pbLoading.isVisible = isLoading
                    }
                }
                // A click is forwarded to the main view model with no second argument.
                onItemClickListener = { mainViewModel.userClickedItem(it, null) }
            }
            // setHasFixedSize is false because the list's size changes with its content.
            rvRadiosList.setHasFixedSize(false)
        }
        // The stored mode is applied before any data arrives, so the first rows already bind in
        // the right layout.
        val isGrid = isGridPreferred()
        listingToggle.updateIcons(isGrid)
        radiosAdapter?.isGridPresentationEnabled = isGrid

        // Each emission replaces the adapter data; an empty list shows the empty message.
        viewModel.radiosLiveData.observe(viewLifecycleOwner, Observer {
            radiosAdapter?.updateData(requireContext(), it)
            binding.tvEmptyMessage.isVisible = it.isEmpty()
            hasLoaded = true
        })
        // This is the first fetch; the tracker's sort-location callback may trigger another one
        // with the same ids.
        viewModel.fetchWorldPlayables(genreId = genreId, countryId = countryId)

        // Logged on each view creation, not on each resume.
        state.viewedWorldRadiosByAnyList()
    }
}
