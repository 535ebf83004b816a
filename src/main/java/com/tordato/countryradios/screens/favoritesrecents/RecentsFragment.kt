/*
 * Shows recently played items, using a view model shared with the parent fragment, and keeps the
 * list's loading, empty and selected states in step with it. onViewCreated binds the views and
 * builds the adapter. It then applies the saved grid-or-list preference and observes three
 * streams: the recents request, the player state and generic events. Player state is cached in two
 * fields, so each new batch of recents can mark the playing item as soon as it is set. Favorite
 * toggles run in a coroutine, and a removal offers an undo that toggles the same item again.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.garlano.fullstory.FSWrapper
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.base.ui.SnackbarUtils
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.common.UiGenericEvent
import com.tordato.countryradios.screens.common.UiPlayerState
import com.tordato.countryradios.screens.common.adapters.PlayableAdapters
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import com.tordato.countryradios.screens.main.MainActivityViewModel
import emisoras.dominicanas.online.radio.R
import kotlinx.coroutines.launch

class RecentsFragment: Fragment() {

    private var analyticsManager: AnalyticsManager2? = null

    private val activityViewModel: MainActivityViewModel by activityViewModels()

    // Shared with the parent fragment that hosts the favorites and recents lists
    private val viewModel: FavoritesRecentsViewModel by viewModels(ownerProducer = { requireParentFragment() })

    /**
     * These hold the last values from playerState and are reapplied whenever recents arrive, so
     * the selection survives list reloads. Until the first player state comes in, they are false
     * and null.
     */
    private var isPlaying = false
    private var currentPlayable: MediaServiceMediaId? = null

    private lateinit var listTitle: TextView
    private lateinit var resultsShortList: RecyclerView
    private lateinit var emptyMessage: TextView
    private lateinit var pbLoading: ProgressBar

    private lateinit var adapter: HomeTabItemAdapter<UserSelectable>

    /**
     * Reads the grid preference, which defaults to grid when unset, and rebuilds the adapter
     * layout. It runs once during setup and again on every ListPresentationTypeChanged event.
     */
    private fun listFormatChanged() {
        val showAsGrid = PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_best_list_is_grid, true)
        adapter.isGridModeEnabled = showAsGrid
        adapter.refreshLayoutForNativeAds(requireContext())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cr_fragment_playables_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listTitle = view.findViewById(R.id.listTitle)
        resultsShortList = view.findViewById(R.id.resultsShortList)
        emptyMessage = view.findViewById(R.id.emptyMessage)
        pbLoading = view.findViewById(R.id.pbLoading)

        analyticsManager = MyApplication.instance.analyticsManager

        listTitle.text = getString(R.string.TRANS_HOME_HEADER_RECENTS)

        val myContext = requireContext()
        // The adapter must be assigned here, before listFormatChanged and the observers, because
        // all of them read this lateinit field.
        adapter = PlayableAdapters.bindHomeTabItemAdapter<UserSelectable>(myContext, resultsShortList)

        adapter.onItemActionListener = object : HomeTabItemAdapter.OnItemActionListener<UserSelectable> {
            override fun onItemClicked(userSelectable: UserSelectable) {
                activityViewModel.userClickedItem(userSelectable, "RECENTS")
            }

            override fun onItemLongClicked() {
                // No action
            }

            override fun onFavoriteClicked(userSelectable: UserSelectable) {
                lifecycleScope.launch {
                    // A true result means the item is now a favorite. Only a removal gets the
                    // snackbar below.
                    val addedToFavorites = viewModel.toggleFavorite(userSelectable)
                    // The view can be gone by the time the suspended toggle returns. In that case
                    // the snackbar is skipped.
                    val rootView = this@RecentsFragment.view ?: return@launch

                    if (!addedToFavorites) {
                        SnackbarUtils.showAction(rootView,
                            getString(com.garlano.itunerlib.R.string.TRANS_FAVORITE_DELETED), 10000,
                            getString(com.garlano.itunerlib.R.string.TRANS_FAVORITE_DELETED_UNDO)) {
                            // Undo calls this same handler again, which launches a second toggle
                            // and so restores the favorite.
                            onFavoriteClicked(userSelectable)
                        }
                    }
                }
            }
        }

        // This runs before the observers are attached, so the first items are laid out in the
        // chosen mode.
        listFormatChanged()

        viewModel.recents.observe(
            viewLifecycleOwner) { appAsyncRequest ->
            val myContext = requireContext()
            if (appAsyncRequest is AppAsyncRequest.Loading) {
                emptyMessage.visibility = View.GONE
                pbLoading.visibility = View.VISIBLE

            } else if (appAsyncRequest is AppAsyncRequest.Success) {
                val playables: List<UserSelectable> = appAsyncRequest.data
                // A successful but empty result shows the empty message in place of the list.
                emptyMessage.visibility = if (playables.isEmpty()) View.VISIBLE else View.GONE
                pbLoading.visibility = View.GONE

                adapter.setItems(myContext, playables)
                // Reapplying the cached player state marks the currently playing item in the
                // freshly set list.
                adapter.updateSelected(isPlaying, currentPlayable)

            } else if (appAsyncRequest is AppAsyncRequest.Failed) {
                emptyMessage.visibility = View.VISIBLE
                pbLoading.visibility = View.GONE

                // On failure the list is cleared and the empty message shown, just as for an empty
                // result.
                adapter.setItems(myContext, emptyList())
                adapter.updateSelected(isPlaying, currentPlayable)
            }
        }

        viewModel.playerState.observe(viewLifecycleOwner) { uiState ->
            this.isPlaying = uiState.isPlaying
            this.currentPlayable = uiState.currentPlayable

            adapter.updateSelected(isPlaying, currentPlayable)
        }

        viewModel.genericEvent.observe(viewLifecycleOwner) { event ->
            if (event is UiGenericEvent.ListPresentationTypeChanged) {
                listFormatChanged()

            } else if (event is UiGenericEvent.UserSelectableChanged) {
                // The reloaded result comes back through the recents observer above, which
                // rebuilds the list.
                viewModel.reloadRecents()
            }
        }

        FSWrapper.unmask(listTitle)
        FSWrapper.unmask(emptyMessage)
    }

}
