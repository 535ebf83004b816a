/*
 * Shows the full list of search results for one content type, backed by a SearchViewModel shared
 * across the search navigation graph. onViewCreated reads the content type from the arguments,
 * sets up the toolbar, the list/grid menu and the SearchAdapter, and starts a delayed callback on
 * the fragment's lifecycle scope, while observeViewModel feeds search and player state into the
 * adapter. The grid choice lives in a boolean preference: the menu saves it and broadcasts a
 * change event, and eventsReceiver, registered from onStart to onStop, reads it back to relayout
 * the rows. The media browser connection is built in onViewCreated, which runs before onStart
 * connects it.
 */
package com.tordato.countryradios.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withCreated
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.fragment.viewBinding
import com.garlano.fullstory.FSWrapper
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.search.SearchRepositoryImpl
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.databinding.CrFragmentSearchResultsFullBinding
import com.tordato.countryradios.screens.common.adapters.PlayableAdapters
import com.tordato.countryradios.screens.common.listingtype.ListingTypeMenuController
import com.tordato.countryradios.screens.search.SearchAdapter
import com.tordato.countryradios.screens.search.SearchUiActions
import com.tordato.countryradios.screens.search.SearchViewModel
import com.tordato.countryradios.screens.search.SearchViewModelFactory
import emisoras.dominicanas.online.radio.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchResultsFullFragment : Fragment() {
    private var binding: CrFragmentSearchResultsFullBinding by viewBinding()

    var adapter: SearchAdapter? = null
    /**
     * Stays -1 if the fragment has no arguments, and becomes 0 when arguments exist but lack the
     * contentType key.
     */
    private var contentType = -1

    // The view model is shared through the back stack entry of the navigation graph
    // Scoping to the search graph's back stack entry shares one SearchViewModel with every
    // destination in that graph. This is lazy because findNavController needs the fragment to
    // be attached.
    private val navGraphEntry = lazy(BackStackEntryProvider(this))
    private val searchViewModel: SearchViewModel by ViewModelLazy(
        SearchViewModel::class,
        ViewModelStoreProvider(navGraphEntry),
        {
            SearchViewModelFactory(
                SearchRepositoryImpl,
                CountryContentRepository(GetLastLocationAny),
                RecentFavoritesUseCase(
                    UserContentRepository(),
                    PodcastsRepository,
                    analyticsManager
                ),
            )
        },
        CreationExtrasProvider(navGraphEntry)
    )

    lateinit var listingTypeMenuController: ListingTypeMenuController

    /**
     * Written from each player state in observeViewModel; this class only stores them.
     */
    private var isPlaying = false
    private var currentPlayable: MediaServiceMediaId? = null

    private val eventsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
            when (intent?.getAction()) {
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> {
                    // The mode is read back from the preference, so a sender must save it before
                    // broadcasting, as the menu callback below does.
                    val isGridModeEnabled: Boolean = isGridModeEnabled
                    listingTypeMenuController.updateIcons(isGridModeEnabled)

                    adapter?.isGridModeEnabled = isGridModeEnabled
                    adapter?.refreshLayoutForNativeAds(requireContext())
                }

                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    // The default of true matches the isGridModeEnabled getter, so an unset
                    // preference counts as grid mode and skips the refresh.
                    val gridEnabled = PreferencesHelpers.getBooleanSetting(
                        ctx,
                        R.string.pref_key_best_list_is_grid, true
                    )
                    if (!gridEnabled) adapter?.let {
                        // Every row is rebound with the payload true; in grid mode nothing is
                        // refreshed here.
                        it.notifyItemRangeChanged(0, it.itemCount, true)
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CrFragmentSearchResultsFullBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Connecting here and disconnecting in onStop keeps the media browser bound only while the
        // fragment is started.
        mediaBrowserConnection.connect()

        EventsHelper.registerReceiver(
            requireContext(),
            eventsReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"
        )
    }

    override fun onStop() {
        super.onStop()
        // Teardown runs in the reverse order of onStart.
        EventsHelper.unregisterReceiver(requireContext(), eventsReceiver)

        mediaBrowserConnection.disconnect()
    }

    lateinit var mediaBrowserConnection: MyMediaBrowserConnection
        private set

    lateinit var analyticsManager: AnalyticsManager2
        private set

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        analyticsManager = MyApplication.getInstance().analyticsManager
        val args = arguments
        if (args != null) {
            val safeArgs = SearchResultsFullFragmentArgs.fromBundle(args)
            // For example, arguments with contentType 2 give 2 and the podcasts title, while
            // arguments without the key give 0, which like -1 falls to an empty title.
            contentType = if (args.containsKey("contentType")) safeArgs.contentType else 0
        }

        mediaBrowserConnection = MyMediaBrowserConnection(
            requireContext(),
            MediaService2::class.java
        )


        // The 100 ms delay runs on the fragment's lifecycle scope, not the view's, and withCreated
        // then runs the callback only once the lifecycle is at least CREATED.
        lifecycleScope.launch {
            delay(100)
            withCreated(CreatedCallback(savedInstanceState, this@SearchResultsFullFragment))
        }

        val toolbar: Toolbar? = binding.toolbar
        // The menu must be inflated before ListingTypeMenuController below looks up its list and
        // grid items.
        toolbar!!.inflateMenu(R.menu.cr_menu_lists_only_alternative)
        toolbar.title = when (contentType) {
            1 -> getString(com.garlano.itunerlib.R.string.TRANS_DRAWER_ROW_STATIONS)
            2 -> getString(R.string.TRANS_DRAWER_ROW_PODCASTS)
            else -> ""
        }
        toolbar.visibility = View.VISIBLE

        // Shared by the navigation icon and a tap anywhere on the toolbar, so both paths log the
        // back click before navigating up.
        val navigateBack = {
            analyticsManager.clickedBackToolbar()
            val navController = toolbar.findNavController()
            navController.navigateUp()
        }

        toolbar.apply {
            setNavigationIcon(R.drawable.cr_grid_action_back)
            setNavigationOnClickListener {
                navigateBack()
            }
            setOnClickListener {
                navigateBack()
            }
        }

        listingTypeMenuController = ListingTypeMenuController(
            toolbar.getMenu().findItem(R.id.action_listing_type_list),
            toolbar.getMenu().findItem(R.id.action_listing_type_grid)
        ).apply {
            // The choice is applied, saved, sent to the other lists and logged; the broadcast
            // comes back here too and lays the rows out anew.
            onListTypeChanged = ListingTypeMenuController.OnListTypeChanged { isGridModeEnabled ->
                // Update the Grid/List type in the adapter
                adapter?.isGridModeEnabled = isGridModeEnabled
                val application = requireActivity().application
                PreferencesHelpers.setBooleanSetting(application, R.string.pref_key_best_list_is_grid, isGridModeEnabled)
                // Saving comes first because the receiver takes the new mode from the preference,
                // not from the broadcast.
                EventsHelper.sendEvent(application, "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")
                if (isGridModeEnabled) analyticsManager.clickedListingGrid() else analyticsManager.clickedListingList()
            }
        }

        adapter = PlayableAdapters.bindSearchAdapter(requireContext(), binding.resultsFullList!!)
        // The adapter gets the same content type that chose the toolbar title.
        adapter?.contentType = contentType
        // Drop the adapter together with the view
        observeOnDestroyView { adapter = null }


        adapter?.isGridModeEnabled = false
        adapter?.onItemActionListener = object : SearchAdapter.OnItemActionListener {
            override fun onFavoriteClicked(userSelectable: UserSelectable?) {
                // The favorite goal event is logged only when toggleFavoriteSync returns true.
                val isFavorited = searchViewModel.favoritesUseCase.toggleFavoriteSync(userSelectable)
                if (isFavorited) {
                    CountryRadiosApplication.getInstance().facebookGoalEvents.addedRadioToFavorites()
                }
            }

            override fun onItemClicked(index: Int, userSelectable: UserSelectable) {
                // Both the position and the item are passed on, so the view model decides what a
                // click does.
                searchViewModel.userClickedListItem(index, userSelectable)
            }
        }

        // Read once so the menu icons and the adapter start from the same saved mode, which
        // defaults to grid when never set.
        val gridModeEnabled = isGridModeEnabled
        listingTypeMenuController.updateIcons(gridModeEnabled)
        adapter?.isGridModeEnabled = gridModeEnabled
        FSWrapper.unmask(binding.toolbar)
    }

    /**
     * requireActivity throws when the fragment is detached, so this is read only while attached,
     * as in onViewCreated and while the receiver is registered.
     */
    val isGridModeEnabled: Boolean
        get() = PreferencesHelpers.getBooleanSetting(
            requireActivity().application,
            R.string.pref_key_best_list_is_grid, true
        )

    /**
     * Load results and show them once the data arrives. The context is captured once here and
     * reused for every later search state.
     */
    fun observeViewModel() {
        val context = requireContext()
        // Observers tied to viewLifecycleOwner are removed with the view, so this has to run after
        // onCreateView has produced a view.
        searchViewModel.searchState.observe(viewLifecycleOwner) {
            // Show the results of the search in the list
            adapter?.setSearchState(context, it)
        }
        searchViewModel.playerState.observe(viewLifecycleOwner) {
            // Remember what is playing and refresh the rows that show it
            currentPlayable = it.currentPlayable
            isPlaying = it.isPlaying
            adapter?.let { searchAdapter ->
                searchAdapter.notifyItemRangeChanged(0, searchAdapter.itemCount, true)
            }
        }
        // Generic events and search UI actions are handed to observers built with this fragment.
        searchViewModel.genericEvent.observe(viewLifecycleOwner, UiEventObserver(this))
        searchViewModel.searchUiActions.observe(viewLifecycleOwner, SearchActionsObserver(this))
    }
}
