/*
 * Shows one short list of search results, stations or podcasts as ARG_CONTENT_TYPE says, under a
 * title and a More button. It shares SearchViewModel with the rest of the search graph through the
 * graph's back stack entry, so every result list sees the same search. It observes searchState to
 * fill the list with the first SHORT_LIST_SIZE items, and genericEvent to follow layout and
 * favourite changes. Taps and More go back to the view model, which raises the actions the search
 * screen handles.
 */
package com.tordato.countryradios.screens.search

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.search.SearchRepositoryImpl
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.databinding.CrFragmentSearchResultBinding
import com.tordato.countryradios.fragments.BackStackEntryProvider
import com.tordato.countryradios.fragments.CreationExtrasProvider
import com.tordato.countryradios.fragments.ViewModelStoreProvider
import com.tordato.countryradios.screens.common.UiGenericEvent
import com.tordato.countryradios.screens.common.adapters.PlayableAdapters
import emisoras.dominicanas.online.radio.R

/**
 * One of the search screen's lists (ARG_CONTENT_TYPE 1 stations, 2 podcasts): the first results
 * of the search, and "More" for all of them. Hidden until a search has finished.
 */
class SearchResultFragment : Fragment(R.layout.cr_fragment_search_result) {

    /**
     * The view model lives in the graph's back stack entry rather than in this fragment, so the
     * other screens of the search graph get the same instance.
     */
    private val navGraphEntry = lazy(BackStackEntryProvider(this))
    private val searchViewModel: SearchViewModel by ViewModelLazy(SearchViewModel::class, ViewModelStoreProvider(navGraphEntry), {
        SearchViewModelFactory(SearchRepositoryImpl, CountryContentRepository(GetLastLocationAny),
            RecentFavoritesUseCase(UserContentRepository(), PodcastsRepository, MyApplication.instance.analyticsManager))
    }, CreationExtrasProvider(navGraphEntry))

    /**
     * Read from preferences each time, so the grid or list choice is current when a layout-changed
     * event arrives.
     */
    private val isGridModeEnabled
        get() = PreferencesHelpers.getBooleanSetting(requireContext(), R.string.pref_key_best_list_is_grid, true)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val contentType = requireArguments().getInt("ARG_CONTENT_TYPE")
        val binding = CrFragmentSearchResultBinding.bind(view)
        // Any value other than 2 is treated as stations.
        binding.listTitle.setText(if (contentType == 2) R.string.TRANS_DRAWER_ROW_PODCASTS else R.string.TRANS_DRAWER_ROW_STATIONS)
        binding.btnMore.setOnClickListener { searchViewModel.showMoreResults(contentType) }
        // Turned off so the short list lets its parent handle scrolling.
        binding.resultsShortList.isNestedScrollingEnabled = false
        val adapter = PlayableAdapters.bindSearchAdapter(requireContext(), binding.resultsShortList)
        adapter.contentType = contentType
        adapter.isGridModeEnabled = isGridModeEnabled
        adapter.onItemActionListener = object : SearchAdapter.OnItemActionListener {
            override fun onFavoriteClicked(userSelectable: UserSelectable?) {
                // The analytics goal is recorded only when the toggle returns true.
                if (searchViewModel.favoritesUseCase.toggleFavoriteSync(userSelectable)) {
                    CountryRadiosApplication.instance.facebookGoalEvents.addedRadioToFavorites()
                }
            }

            override fun onItemClicked(index: Int, userSelectable: UserSelectable) {
                searchViewModel.userClickedListItem(index, userSelectable)
            }
        }

        // Loading states are skipped, so while a search runs the list keeps its previous results.
        searchViewModel.searchState.observe(viewLifecycleOwner) { state ->
            if (state is AppAsyncRequest.Loading) return@observe
            // A failed search counts as no results, which shows the empty text instead of More.
            val items = (state as? AppAsyncRequest.Success)?.data?.itemsOf(contentType).orEmpty()
            // Shown from the first finished search onward, whether or not it had results.
            binding.root.isVisible = true
            binding.btnMore.isVisible = items.isNotEmpty()
            binding.tvEmpty.isVisible = items.isEmpty()
            // For example, 20 results show 6 here, and More opens all of them.
            adapter.setItems(requireContext(), items.take(SHORT_LIST_SIZE))
        }
        searchViewModel.genericEvent.observe(viewLifecycleOwner) { event ->
            when (event) {
                UiGenericEvent.ListPresentationTypeChanged -> {
                    adapter.isGridModeEnabled = isGridModeEnabled
                    adapter.refreshLayoutForNativeAds(requireContext())
                }
                // The true payload makes the adapter redraw only the favourite marks of every row.
                UiGenericEvent.UserSelectableChanged -> adapter.notifyItemRangeChanged(0, adapter.itemCount, true)
            }
        }
    }

    companion object {
        /** Two grid rows of three. */
        const val SHORT_LIST_SIZE = 6
    }
}
