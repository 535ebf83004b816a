/*
 * Shows a list of countries in a vertical RecyclerView backed by a SimpleListAdapter, under a
 * header with a title, a settings button and search; the listing-type switch is hidden. Data comes
 * from the countries LiveData of a lazily created WorldPlayablesByCountryViewModel. Subscription
 * happens in observeStations, which onViewCreated calls once the adapter is attached, and a flag
 * limits it to one subscription. In onAttach, a LifecycleStateObserver that receives this fragment
 * is also added to the activity's lifecycle.
 */
package com.tordato.countryradios.screens.world.bycountry

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.fragment.viewBinding
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.tordato.countryradios.databinding.CrFragmentListWithStationsCountBinding
import com.tordato.countryradios.screens.common.adapters.simple.SimpleListAdapter
import com.tordato.countryradios.screens.main.MainActivityViewModel
import emisoras.dominicanas.online.radio.R
import kotlinx.coroutines.launch
import timber.log.Timber

class WorldPlayablesByCountryFragment : Fragment() {
    private val analytics: AnalyticsManager2 by lazy { MyApplication.instance.analyticsManager }
    private val lazyDelegate by lazy { CountryContentRepository(GetLastLocationAny) }
    private var binding: CrFragmentListWithStationsCountBinding by viewBinding()
    private val mainViewModel by activityViewModels<MainActivityViewModel>()
    /**
     * Scoped to this fragment, with the factory built on the content repository.
     */
    private val stationsViewModel: WorldPlayablesByCountryViewModel by viewModels { WorldPlayablesByCountryViewModel.Factory(lazyDelegate) }
    private var countryAdapter: SimpleListAdapter? = null
    /**
     * Set to true after the first subscription and cleared with the view.
     */
    private var hasObservedStations = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activityLifecycle = requireActivity().lifecycle
        // The observer is attached to the activity's lifecycle rather than the fragment's, and
        // gets both that lifecycle and this fragment.
        activityLifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                observeStations()
                activityLifecycle.removeObserver(this)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return CrFragmentListWithStationsCountBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onResume() {
        super.onResume()
        val tracker = analytics
        Timber.d("viewedWorldRadiosByCountry()")
        // The analytics lazy is first resolved here, on the first resume.
        tracker.viewedWorldRadiosByCountry()
    }

    private fun observeStations() {
        // All three conditions must hold: the activity is at least CREATED, a view exists
        // (viewLifecycleOwner throws IllegalStateException without one), and no subscription has
        // been made yet.
        if (requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) && view != null && !hasObservedStations) {
            stationsViewModel.countries.observe(viewLifecycleOwner) { countries ->
                binding.progressBar.visibility = View.GONE
                countryAdapter?.submitList(countries.map { SimpleListAdapter.Item(it.id, it.name) })
            }
            hasObservedStations = true
            observeOnDestroyView { hasObservedStations = false }
            // This action runs only together with the first subscription, once per flag lifetime.
            viewLifecycleOwner.lifecycleScope.launch { stationsViewModel.loadCountries() }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.tvTitle.text = getString(R.string.TRANS_MENU_ROW_STATIONS_COUNTRY)
        val header = binding.dynamicHeader
        binding.titleContainer.setOnClickListener { findNavController().popBackStack() }
        binding.btnBack.setOnClickListener { findNavController().popBackStack() }
        header.btnSettings.setOnClickListener { findNavController().navigate(R.id.settings) }
        header.setOnSearchClickListener { mainViewModel.openSearch() }
        // The list here is always linear, so the grid/list switch is hidden.
        header.listingType.visibility = View.GONE
        val recyclerLayoutManager = LinearLayoutManager(context)

        countryAdapter = SimpleListAdapter { country ->
            findNavController().navigate(R.id.action_worldPlayablesByCountryFragment_to_worldPlayablesFilterListFragment,
                bundleOf("argGenreId" to null, "argCountryId" to "${country.id}", "argName" to country.name))
        }

        // This action runs on every view creation, unlike the one in observeStations, which is
        // guarded by the flag.
        binding.progressBar.visibility = View.VISIBLE
        binding.rvList.layoutManager = recyclerLayoutManager
        binding.rvList.adapter = countryAdapter
        binding.rvList.setHasFixedSize(true)

        // Called last, so the view != null check passes and the adapter is attached before any
        // country data arrives.
        observeStations()
    }
}
