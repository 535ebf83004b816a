/*
 * Hosts the search screen: a debounced text box feeds queries to a SearchViewModel shared across
 * the search navigation graph, and two child SearchResultFragment instances show the results. A
 * media browser connection, a purchase listener and a broadcast receiver are connected in onStart
 * and released in onStop. Each of them turns outside changes into LiveData values on the view
 * model (player state or generic UI events), which the children can observe. View-model
 * observation is attached once per view, through verifyObserveViewModel, whichever of the
 * activity's creation or this view's creation happens last.
 */
package com.tordato.countryradios.screens.search

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.lifecycle.ViewModelLazy
import com.garlano.android.getWeak
import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.fragment.viewBinding
import com.garlano.android.hideKeyboard
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.search.SearchRepositoryImpl
import com.garlano.ituner.ui.view.listeners.textChanges
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.databinding.CrFragmentSearchBinding
import com.tordato.countryradios.fragments.BackStackEntryProvider
import com.tordato.countryradios.fragments.CreationExtrasProvider
import com.tordato.countryradios.fragments.ViewModelStoreProvider
import com.tordato.countryradios.screens.common.UiGenericEvent
import com.tordato.countryradios.screens.common.UiPlayerState
import com.tordato.countryradios.screens.common.usecases.listingtype.ChangeListingTypeUseCase
import emisoras.dominicanas.online.radio.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class SearchFragment : Fragment() {

    /**
     * Read lazily from the application singleton; it is used by the view-model factory and the
     * listing-type use case.
     */
    val analyticsManager: AnalyticsManager2 by lazy {
        MyApplication.instance.analyticsManager
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Start observing the view model once the activity has been created
        val lifecycle = requireActivity().lifecycle
        // If the activity is already CREATED, the lifecycle calls onCreate right away, while this
        // fragment still has no view, so verifyObserveViewModel does nothing and the call from
        // onViewCreated does the work instead. Removing the observer inside onCreate makes it fire
        // at most once.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                lifecycle.removeObserver(this)
                verifyObserveViewModel()
            }
        })
    }

    private val billingModule: BillingModule by lazy {
        MyApplication.instance.billingModule
    }
    private val purchaseListener = object : BillingModule.PurchaseListener {
        override fun onAppPurchased(sku: AppSkuPrice, isRestore: Boolean) {
            // Re-posts the unchanged player state so observers refresh after a purchase or
            // restore; the post runs on the main thread, where the two player fields are read.
            Handler(Looper.getMainLooper()).post {
                searchViewModel.mutablePlayerState.postValue(UiPlayerState(isPlaying, currentPlayable))
            }
        }
    }

    /**
     * Scoped to the cr_nav_search_graph back-stack entry, so every fragment in that graph that asks
     * for it gets the same instance.
     */
    private val navGraphEntry = lazy(BackStackEntryProvider(this))
    /**
     * The factory lambda runs only when the back-stack entry's store has no SearchViewModel yet,
     * so the repositories and use case are built once per graph entry.
     */
    private val searchViewModel: SearchViewModel by ViewModelLazy(SearchViewModel::class, ViewModelStoreProvider(navGraphEntry), {
        SearchViewModelFactory(
            searchRepository = SearchRepositoryImpl,
            countryContentRepository = CountryContentRepository(GetLastLocationAny),
            recentFavoritesUseCase = RecentFavoritesUseCase(UserContentRepository(), PodcastsRepository, analyticsManager),
        )
    }, CreationExtrasProvider(navGraphEntry))

    var binding: CrFragmentSearchBinding by viewBinding()

    /**
     * Assigned in onViewCreated, which runs before onStart; onStart and onStop assume that order
     * and would throw on an uninitialized connection otherwise.
     */
    lateinit var mediaBrowserConnection: MyMediaBrowserConnection
    private var isPlaying: Boolean = false
    private var currentPlayable: MediaServiceMediaId? = null
    /**
     * Guards against registering the view-model observers twice for the same view; reset when the
     * view is destroyed.
     */
    private var isObservingNavGraph: Boolean = false

    /**
     * Holds the fragment only weakly, so the connection does not keep it alive; after collection
     * every callback returns without effect.
     */
    private class ConnectionListener(val owner: WeakReference<SearchFragment>) : MyMediaBrowserConnection.ConnectionListener {
        override fun onConnected(mediaController: MediaControllerCompat) {
            val owner = owner.get() ?: return
            // Seeds both fields from the controller on connect, then publishes them together as
            // one UiPlayerState.
            owner.isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.playbackState)
            owner.currentPlayable = MediaMetadataUtils.fromMetadataToId(mediaController.metadata)
            owner.searchViewModel.mutablePlayerState.postValue(UiPlayerState(owner.isPlaying, owner.currentPlayable))
        }

        override fun onDisconnected() {
            val owner = owner.get() ?: return
            // Disconnection clears both fields, so observers see nothing playing and no current
            // item.
            owner.isPlaying = false
            owner.currentPlayable = null
            owner.searchViewModel.mutablePlayerState.postValue(UiPlayerState(owner.isPlaying, owner.currentPlayable))
        }
    }

    private class DataListener(val owner: WeakReference<SearchFragment>) : MyMediaBrowserConnection.DataListener {
        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            val owner = owner.get() ?: return
            // Only the current item changes here; isPlaying keeps its last value.
            owner.currentPlayable = MediaMetadataUtils.fromMetadataToId(metadata)
            owner.searchViewModel.mutablePlayerState.postValue(UiPlayerState(owner.isPlaying, owner.currentPlayable))
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            val owner = owner.get() ?: return
            // Only the playing flag changes here; currentPlayable keeps its last value.
            owner.isPlaying = PlaybackStateUtils.isLoadingOrPlaying(state)
            owner.searchViewModel.mutablePlayerState.postValue(UiPlayerState(owner.isPlaying, owner.currentPlayable))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = CrFragmentSearchBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Paired with the release steps in onStop, so connection, receiver and purchase listener
        // are active only while the fragment is started.
        mediaBrowserConnection.connect()
        EventsHelper.registerReceiver(
            requireContext(),
            eventsReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED",
        )
        billingModule.addPurchaseListener(purchaseListener)
    }

    override fun onStop() {
        super.onStop()
        billingModule.removePurchaseListener(purchaseListener)
        EventsHelper.unregisterReceiver(requireContext(), eventsReceiver)

        mediaBrowserConnection.disconnect()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Rebuilt on every new view, each time with fresh weak listeners.
        mediaBrowserConnection = MyMediaBrowserConnection(requireContext(), MediaService2::class.java).apply {
            setConnectionListener(ConnectionListener(this@SearchFragment.getWeak()))
            addMediaControllerListener(DataListener(this@SearchFragment.getWeak()))
        }

        // Waits for 300 ms without typing and skips blank text, so typing "rock" quickly yields
        // one search for "rock", and clearing the box searches nothing.
        binding.dynamicHeader.editText
            .textChanges()
            .debounce(300)
            .filterNot { text -> text.isBlank() }
            .onEach { text ->
                searchViewModel.search(text.toString(), false)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
        binding.dynamicHeader.editText.apply {
            // The search key, or Enter when no action is set, only hides the keyboard and consumes
            // the event; searching itself is driven by the text flow above.
            setOnEditorActionListener { _, actionId, event ->
                when {
                    actionId == EditorInfo.IME_ACTION_SEARCH ||
                            actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event?.keyCode == KeyEvent.KEYCODE_ENTER
                    -> {
                        hideKeyboard()
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
        }
        // Bound to the view lifecycle, so the delayed focus is cancelled if the view is destroyed
        // within the 200 ms.
        viewLifecycleOwner.lifecycleScope.launch {
            // Let the view settle before focusing the search box
            delay(200)
            binding.dynamicHeader.editText.requestFocus()
        }

        binding.dynamicHeader.backButton.setOnClickListener {
            findNavController().navigateUp()
        }

        val cltuc = ChangeListingTypeUseCase(requireActivity().application, analyticsManager)
        // The selector reports grid mode, while the use case takes the opposite flag, so isGrid =
        // true becomes shouldBeAsList = false.
        binding.dynamicHeader.listingType.setOnListTypeSelected { isGrid ->
            cltuc.execute(ChangeListingTypeUseCase.Params.from(shouldBeAsList = !isGrid))
        }

        // Load persisted list type (grid vs. list)
        val isGridList = PreferencesHelpers.getBooleanSetting(
            requireActivity().application,
            R.string.pref_key_best_list_is_grid,
            true
        )
        // The preference defaults to true, so the grid is shown when no choice was saved.
        binding.dynamicHeader.listingType.changeState(isGridList, false)

        // Both result lists use the same fragment class and differ only in their container and the
        // content-type value, 1 here and 2 below; replace() swaps out any fragment already in the
        // container.
        childFragmentManager.beginTransaction().replace(
            R.id.cr_search_list_stations,
            SearchResultFragment().apply {
                arguments = bundleOf(
                    "ARG_CONTENT_TYPE" to 1,
                )
            }
        ).commit()
        childFragmentManager.beginTransaction().replace(
            R.id.cr_search_list_podcasts,
            SearchResultFragment().apply {
                arguments = bundleOf(
                    "ARG_CONTENT_TYPE" to 2,
                )
            }
        ).commit()

        // Second entry point; succeeds here when the activity was already created before this view
        // existed.
        verifyObserveViewModel()
    }

    private fun verifyObserveViewModel() {
        // All three conditions are needed: the activity must be created, a view lifecycle owner
        // must exist for observe(), and the flag blocks duplicate observers.
        if (
            requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)
            && view != null
            && !isObservingNavGraph
        ) {
            searchViewModel.searchState.observe(viewLifecycleOwner, ObserveViewModelRequestObserver(this))
            searchViewModel.searchUiActions.observe(viewLifecycleOwner) {
                // Each UI action first hides the keyboard, then hands the action to the actions
                // observer.
                binding.dynamicHeader.editText.hideKeyboard()
                ObserveViewModelActionsObserver(this)(it)
            }
            isObservingNavGraph = true

            // Clearing the flag when the view goes lets the next view, after returning from the
            // back stack, attach its own observers.
            observeOnDestroyView { isObservingNavGraph = false }
        }
    }

    private val eventsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Turns the two registered broadcasts into generic UI events; any other action is
            // ignored.
            when (intent.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" ->
                    searchViewModel.mutableGenericEvent.postValue(UiGenericEvent.UserSelectableChanged)
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" ->
                    searchViewModel.mutableGenericEvent.postValue(UiGenericEvent.ListPresentationTypeChanged)
            }
        }
    }
}
