/*
 * Shows a list of recommended playables, driven by a view model scoped to the parent fragment and
 * by the activity-wide view model. The recommended LiveData switches between a spinner, an empty
 * message and the list. playerState marks the item that is playing, and genericEvent reapplies the
 * grid or list layout. Clicks go to the activity view model. Favorite toggles run on the IO
 * dispatcher and offer an undo when the result is false.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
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
import com.tordato.countryradios.screens.common.adapters.PlayableAdapters
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import com.tordato.countryradios.screens.main.MainActivityViewModel
import emisoras.dominicanas.online.radio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecommendedFragment : Fragment() {

    /**
     * Owned by the parent fragment, so fragments under the same parent share one instance.
     * requireParentFragment throws if this fragment is not nested in another fragment.
     */
    private val viewModel: FavoritesRecentsViewModel by viewModels(ownerProducer = {requireParentFragment()})
    private val activityViewModel: MainActivityViewModel by activityViewModels()

    private var listTitle: TextView? = null
    private var resultsShortList: RecyclerView? = null
    private var pbLoading: ProgressBar? = null
    private var emptyMessage: TextView? = null

    private var adapter: HomeTabItemAdapter<UserSelectable>? = null
    private var analyticsManager: AnalyticsManager2? = null

    /**
     * isPlaying and currentPlayable are cached from playerState so that selection can be reapplied
     * after the items are replaced. Until the first emission they stay false and null.
     */
    private var isPlaying = false
    private var currentPlayable: MediaServiceMediaId? = null

    /**
     * The grid preference defaults to true when unset. requireContext means this may only run
     * while the fragment is attached.
     */
    fun listFormatChanged() {
        val isBestListGridMode = PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_best_list_is_grid, true)
        adapter?.isGridModeEnabled = isBestListGridMode
        adapter?.refreshLayoutForNativeAds(requireContext())
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.cr_fragment_playables_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listTitle = view.findViewById(R.id.listTitle)
        resultsShortList = view.findViewById(R.id.resultsShortList)
        emptyMessage = view.findViewById(R.id.emptyMessage)
        pbLoading = view.findViewById(R.id.pbLoading)

        analyticsManager = MyApplication.instance.analyticsManager

        listTitle?.text = getString(com.garlano.itunerlib.R.string.TRANS_HOME_HEADER_RECOMMENDED)

        val context = requireContext()

        // The non-null assertion depends on the inflated layout containing resultsShortList;
        // otherwise it throws.
        adapter = PlayableAdapters.bindHomeTabItemAdapter<UserSelectable>(context, resultsShortList!!).also {
            it.onItemActionListener = object : HomeTabItemAdapter.OnItemActionListener<UserSelectable> {
                override fun onItemClicked(item: UserSelectable) {
                    activityViewModel.userClickedItem(item, null)
                }

                override fun onItemLongClicked() {}

                override fun onFavoriteClicked(item: UserSelectable) {
                    lifecycleScope.launch {
                        // toggleFavorite runs off the main thread. Only a false result is treated
                        // as a removal and gets the undo snackbar.
                        val isAfterAdding = withContext(Dispatchers.IO) {
                            viewModel.toggleFavorite(item)
                        }
                        // The view can be destroyed while the IO work runs. In that case no
                        // snackbar is shown, but the toggle has still happened.
                        this@RecommendedFragment.view?.let {
                            if (!isAfterAdding) {
                                // The snackbar lasts 10000 ms. Undo calls onFavoriteClicked again,
                                // which toggles the same item back and can show a further snackbar
                                // if that toggle also returns false.
                                SnackbarUtils.showAction(it, getString(com.garlano.itunerlib.R.string.TRANS_FAVORITE_DELETED), 10000, getString(com.garlano.itunerlib.R.string.TRANS_FAVORITE_DELETED_UNDO)) {
                                    onFavoriteClicked(item)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Applies the stored layout mode before any data arrives, so the first items render in the
        // right format.
        listFormatChanged()

        // bind data
        viewModel.recommended.observe(viewLifecycleOwner) { request ->
            val context = requireContext()
            // Loading only swaps the empty message for the spinner and leaves the current items in
            // place. Any other request type is ignored.
            when (request) {
                is AppAsyncRequest.Loading -> {
                    emptyMessage?.isVisible = false
                    pbLoading?.isVisible = true
                }
                is AppAsyncRequest.Success -> {
                    emptyMessage?.isVisible = request.data.isEmpty()
                    pbLoading?.isVisible = false
                    adapter?.setItems(context, request.data)
                    // setItems replaces the items, so the cached playback state is applied again
                    // to highlight the current playable.
                    adapter?.updateSelected(isPlaying, currentPlayable)
                }
                is AppAsyncRequest.Failed -> {
                    emptyMessage?.isVisible = true
                    pbLoading?.isVisible = false
                    // A failure clears the list and shows the empty message, which looks the same
                    // as an empty Success.
                    adapter?.setItems(context, listOf())
                    adapter?.updateSelected(isPlaying, currentPlayable)
                }
                else -> {}
            }
        }

        viewModel.playerState.observe(viewLifecycleOwner) { state ->
            isPlaying = state.isPlaying
            currentPlayable = state.currentPlayable
            // Runs on every player update, even if the recommended list has not loaded yet.
            adapter?.updateSelected(isPlaying, currentPlayable)
        }

        viewModel.genericEvent.observe(viewLifecycleOwner) { e ->
            when (e) {
                is UiGenericEvent.ListPresentationTypeChanged -> listFormatChanged()
                is UiGenericEvent.UserSelectableChanged -> {
                    // Uses the nullable context, so a detached fragment falls back to the default
                    // of true. Only list mode redraws all rows; grid mode is left unchanged.
                    val isGridMode = PreferencesHelpers.getBooleanSetting(this.context, R.string.pref_key_best_list_is_grid, true)
                    if (!isGridMode) {
                        adapter?.updateAllViews()
                    }
                }
                else -> {}
            }
        }

        FSWrapper.unmask(listTitle)
        FSWrapper.unmask(emptyMessage)
    }
}
