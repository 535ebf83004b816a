/*
 * Shows the user's favorite playables as a list or grid, with loading, empty and failure states
 * driven by the favorites request in a view model shared with the parent fragment. Player state
 * arrives separately and is cached in fields, so a newly loaded list can highlight the current
 * item straight away. Item clicks go to the activity view model, while long clicks and the edit
 * button open the reorder screen. Heart taps toggle the favorite and offer an undo snackbar. The
 * adapter is built first in onViewCreated because listFormatChanged and every observer use it.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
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

class FavoritesFragment : Fragment() {
    /**
     * Scoped to the parent fragment, so sibling fragments under the same parent share one
     * instance, and this fragment must be hosted inside another fragment or requireParentFragment
     * throws on first access.
     */
    private val viewModel: FavoritesRecentsViewModel by viewModels(ownerProducer = { requireParentFragment() })
    private val activityViewModel: MainActivityViewModel by activityViewModels()

    /**
     * The last player state seen, stored so Success and Failed results can reapply the highlight
     * without waiting for the next player update; it stays null and false until playerState first
     * emits.
     */
    private var currentPlayable: MediaServiceMediaId? = null
    private var isPlaying: Boolean = false

    private lateinit var listTitle: TextView
    private lateinit var editFavorites: Button
    private lateinit var emptyMessage: TextView
    private lateinit var pbLoading: ProgressBar
    private lateinit var resultsShortList: RecyclerView
    private lateinit var adapter: HomeTabItemAdapter<UserSelectable>

    private var analyticsManager: AnalyticsManager2? = null

    override fun onCreateView(inflater: LayoutInflater, container : ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cr_fragment_playables_list, container, false)
    }

    override fun onViewCreated(view : View, savedInstanceState: Bundle?) {
        analyticsManager = MyApplication.instance.analyticsManager

        listTitle = view.findViewById(R.id.listTitle)
        editFavorites = view.findViewById(R.id.editList)
        emptyMessage = view.findViewById(R.id.emptyMessage)
        pbLoading = view.findViewById(R.id.pbLoading)

        listTitle.text = getString(R.string.TRANS_HOME_HEADER_FAVORITES)

        // Set favorites list adapter
        resultsShortList = requireView().findViewById(R.id.resultsShortList)
        // The adapter is bound to the RecyclerView here, and the listener routes each of the three
        // item gestures to its own destination.
        adapter = PlayableAdapters.bindHomeTabItemAdapter<UserSelectable>(
            requireContext(),
            resultsShortList
        ).apply {
            onItemActionListener = object : HomeTabItemAdapter.OnItemActionListener<UserSelectable> {
                override fun onItemClicked(playable: UserSelectable) {
                    activityViewModel.userClickedItem(playable, "FAVORITES")
                }

                override fun onItemLongClicked() {
                    findNavController()
                        .navigate(ActionOnlyNavDirections(R.id.action_global_to_reorder_favorites))
                }

                override fun onFavoriteClicked(playable: UserSelectable) {
                    // toggleFavorite is a suspend call, so it runs in the fragment's
                    // lifecycleScope; its result is the playable's new favorite state.
                    lifecycleScope.launch {
                        val isFavorite = viewModel.toggleFavorite(playable)

                        if (!isFavorite) {
                            // The view can be gone by the time the toggle returns, in which case
                            // the removal happens without a snackbar.
                            this@FavoritesFragment.view?.let {
                                SnackbarUtils.showAction(
                                    it,
                                    getString(R.string.TRANS_FAVORITE_DELETED),
                                    10000,
                                    getString(R.string.TRANS_FAVORITE_DELETED_UNDO)
                                ) {
                                    // Undo calls this same handler again, which toggles the
                                    // playable back; that call returns true, so it shows no second
                                    // snackbar.
                                    onFavoriteClicked(playable)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Applies the stored grid or list preference before any data arrives.
        listFormatChanged()

        editFavorites.setOnClickListener {
            findNavController().navigate(R.id.action_global_to_reorder_favorites, Bundle())
        }

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, and
        // the latest request is delivered again when the view is recreated.
        viewModel.favorites.observe(viewLifecycleOwner) { request: AppAsyncRequest<List<UserSelectable>> ->
            val context = requireContext()
            when (request) {
                is AppAsyncRequest.Loading -> {
                    editFavorites.visibility = View.GONE
                    emptyMessage.visibility = View.GONE
                    pbLoading.visibility = View.VISIBLE
                }
                is AppAsyncRequest.Success -> {
                    val data = request.data
                    // An empty result hides the edit button, since there is nothing to reorder,
                    // and shows the empty message instead.
                    editFavorites.visibility = if (data.isEmpty()) View.GONE else View.VISIBLE
                    emptyMessage.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
                    pbLoading.visibility = View.GONE
                    adapter.apply {
                        setItems(context, data)
                        // setItems replaces the list contents, so the selection is reapplied from
                        // the cached player state.
                        updateSelected(isPlaying, currentPlayable)
                    }
                }
                is AppAsyncRequest.Failed -> {
                    // A failure is shown the same way as an empty result, except that any previous
                    // items are also cleared.
                    editFavorites.visibility = View.GONE
                    emptyMessage.visibility = View.VISIBLE
                    pbLoading.visibility = View.GONE
                    adapter.apply {
                        setItems(context, emptyList())
                        updateSelected(isPlaying, currentPlayable)
                    }
                }
            }
        }
        viewModel.playerState.observe(viewLifecycleOwner) { playerState: UiPlayerState ->
            isPlaying = playerState.isPlaying
            currentPlayable = playerState.currentPlayable
            // The adapter is updated directly because the list itself has not changed, only which
            // item is playing.
            adapter.updateSelected(isPlaying, currentPlayable)
        }
        viewModel.genericEvent.observe(viewLifecycleOwner) { event: UiGenericEvent ->
            when(event) {
                is UiGenericEvent.ListPresentationTypeChanged -> { listFormatChanged() }
                is UiGenericEvent.UserSelectableChanged -> { viewModel.reloadFavorites() }
            }
        }

        FSWrapper.unmask(listTitle)
        FSWrapper.unmask(editFavorites)
        FSWrapper.unmask(emptyMessage)
    }

    private fun listFormatChanged() {
        // Defaults to true, so grid mode is on until the user changes the setting;
        // refreshLayoutForNativeAds then refreshes the adapter's layout for the new mode.
        val isGridEnabled = PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_best_list_is_grid, true)
        adapter.apply {
            isGridModeEnabled = isGridEnabled
            refreshLayoutForNativeAds(requireContext())
        }
    }

}
