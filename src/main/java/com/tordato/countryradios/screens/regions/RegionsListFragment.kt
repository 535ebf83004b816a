/*
 * Shows the regions in a vertical RecyclerView, fed by a view model whose regionsList LiveData
 * reports Loading, Failed or Success, and toggles the progress bar, list and empty text to match.
 * Subscription is tried from two paths: a one-shot activity lifecycle observer added in onAttach,
 * and onViewCreated. verifyObserveViewModel subscribes only once per fragment view, guarded by
 * isObservingNavGraph. Clicking a region while the regions tab is the current destination
 * navigates to the region detail screen with the region's id and name.
 */
package com.tordato.countryradios.screens.regions

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.fragment.viewBinding
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.repositories.model.RegionData
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.databinding.CrFragmentRegionsListBinding
import com.tordato.countryradios.screens.main.MainActivityViewModel
import emisoras.dominicanas.online.radio.R

class RegionsListFragment : Fragment() {
    private val analyticsManager: AnalyticsManager2 = MyApplication.getInstance().analyticsManager
    private var binding by viewBinding<CrFragmentRegionsListBinding>()
    private val activityViewModel: MainActivityViewModel by activityViewModels()
    /**
     * Scoped to cr_nav_graph_main, so the same instance serves every destination in that graph
     * while the graph stays on the back stack.
     */
    private val viewModel: RegionsListViewModel by navGraphViewModels(R.id.cr_nav_graph_main) { RegionsListViewModelFactory() }

    var adapter: RegionsListAdapter? = null
    /**
     * Set after subscribing and cleared when the view is destroyed, so each new view subscribes
     * exactly once.
     */
    var isObservingNavGraph = false

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Start observing the view model once the activity has been created
        val lifecycle = requireActivity().lifecycle
        // Covers attaching before the activity reaches CREATED, when the state check in
        // verifyObserveViewModel would fail. The observer retries once at the activity's onCreate
        // and then removes itself. If the view does not exist yet, the retry does nothing and
        // onViewCreated subscribes instead.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                verifyObserveViewModel()
                lifecycle.removeObserver(this)
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = CrFragmentRegionsListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        analyticsManager.viewedRegionList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.dynamicHeader.apply {
            setOnSearchClickListener { activityViewModel.mutableUserActions.postValue(MainActivityViewModel.UserAction.ClickedSearchBar) }
            listingType.visibility = View.GONE
        }

        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // Setup list
        adapter = RegionsListAdapter().also {
            // Dropped with the view so the fragment does not hold the adapter between views.
            observeOnDestroyView { adapter = null }
            it.itemClickListener = object : RegionsListAdapter.ItemClickedListener {
                override fun onItemClicked(regionData: RegionData) {
                    val navController = findNavController()
                    val currentDestination = navController.currentDestination ?: return
                    // Clicks while any other destination is current are ignored, so only the
                    // regions tab triggers navigation.
                    when (currentDestination.id) {
                        R.id.tab_regions -> {
                            MyApplication.getInstance().apply {
                                // A count of 0 or 1 sends the first-session event, and 2 or more
                                // skips it.
                                if (appUsageTrackerModule.sessionsCount <= 1) {
                                    analyticsManager.firstSessionAnyClick(AnalyticsManager2.FirstSessionClicks.RegionListDetail)
                                }
                            }
                            val regionId: Long = regionData.id
                            val regionName: String? = regionData.name
                            val action: Int = R.id.action_to_regionDetailFragment
                            val args = Bundle()
                            args.putLong("argRegionId", regionId)
                            // The name may be null, in which case a null string is stored.
                            args.putString("argRegionName", regionName)
                            navController.navigate(action, args, null as NavOptions?)
                        }
                        else -> {
                            // Do nothing
                        }
                    }
                }
            }
        }
        binding.regionsList.setLayoutManager(layoutManager)
        binding.regionsList.setAdapter(adapter)
        binding.regionsList.setHasFixedSize(true)

        // Try observing view model
        verifyObserveViewModel()
    }

    /**
     * Subscribes only when three things hold: the activity is at least CREATED, the fragment's
     * view exists, and no observer is active for this view. viewLifecycleOwner would throw without
     * a view.
     */
    fun verifyObserveViewModel() {
        if (requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)
            && view != null
            && !isObservingNavGraph
        ) {
            // Bound to the view's lifecycle, so updates stop when the view is destroyed even
            // though the view model lives on.
            viewModel.regionsList.observe(viewLifecycleOwner) { result ->
                when (result) {
                    is AppAsyncRequest.Loading -> {
                        binding.pbLoading.visibility = View.VISIBLE
                        binding.regionsList.visibility = View.GONE
                        binding.tvEmpty.visibility = View.INVISIBLE
                    }
                    is AppAsyncRequest.Failed -> {
                        binding.pbLoading.visibility = View.INVISIBLE
                        binding.regionsList.visibility = View.GONE
                        binding.tvEmpty.visibility = View.VISIBLE
                    }
                    is AppAsyncRequest.Success -> {
                        binding.pbLoading.visibility = View.INVISIBLE
                        binding.regionsList.visibility = View.VISIBLE
                        binding.tvEmpty.visibility = View.INVISIBLE
                        adapter?.apply {
                            this.apply {
                                // The removal uses the old size before the list is replaced. For
                                // example, going from 5 to 8 regions notifies removal of 0..5 and
                                // then insertion of 0..8. Reversing the order would report wrong
                                // counts.
                                notifyItemRangeRemoved(0, this.regions.size)
                                this.regions = result.data
                                notifyItemRangeInserted(0, this.regions.size)
                            }
                        }
                    }
                }
            }
            isObservingNavGraph = true
            // Registered after setting the flag, so it resets the flag when this view is torn
            // down.
            observeOnDestroyView { isObservingNavGraph = false }
        }
    }
}
