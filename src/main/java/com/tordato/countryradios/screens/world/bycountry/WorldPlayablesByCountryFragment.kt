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
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.p0
import androidx.navigation.fragment.l
import androidx.recyclerview.widget.LinearLayoutManager
import com.garlano.ituner.ad.natives.SettingsButtonListener
import com.garlano.ituner.analytics2.AnalyticsManager
import com.tordato.countryradios.databinding.CrFragmentListWithStationsCountBinding
import com.tordato.countryradios.fragments.OwnerProducer
import com.tordato.countryradios.fragments.OwnerValueProducer
import com.tordato.countryradios.fragments.WorldPlayablesByCountryAdapterCallback
import com.tordato.countryradios.screens.common.adapters.simple.SimpleListAdapter
import com.tordato.countryradios.screens.main.MainViewModel
import com.tordato.countryradios.screens.podcasts.LifecycleStateObserver
import com.tordato.countryradios.screens.reorderfavorites.ServiceProducers
import com.google.common.util.concurrent.f
import emisoras.dominicanas.online.radio.R

class WorldPlayablesByCountryFragment : Fragment() {
    private val analytics: AnalyticsManager by lazy(ServiceProducers(5))
    private val lazyDelegate by lazy(ServiceProducers(6))
    private var binding: CrFragmentListWithStationsCountBinding by f.H(this)
    private val mainViewModel by activityViewModels<MainViewModel>()
    /**
     * Same pattern as elsewhere: the owner is resolved once and shared by the store and extras
     * producers, with the factory supplied by ServiceProducers(7).
     */
    private val stationsViewModel: WorldPlayablesByCountryViewModel by lazy(OwnerProducer(this, 6)).let { owner ->
        ViewModelLazy(
            WorldPlayablesByCountryViewModel::class,
            OwnerValueProducer(owner, 12),
            ServiceProducers(7),
            OwnerValueProducer(owner, 13)
        )
    }
    private var countryAdapter: SimpleListAdapter? = null
    /**
     * Set to true after the first subscription and never cleared in the code shown.
     */
    private var hasObservedStations = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activityLifecycle = requireActivity().lifecycle
        // The observer is attached to the activity's lifecycle rather than the fragment's, and
        // gets both that lifecycle and this fragment.
        activityLifecycle.addObserver(LifecycleStateObserver(activityLifecycle, this, 4))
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
        timber.log.d.a.a("viewedWorldRadiosByCountry()")
        // The analytics lazy is first resolved here, on the first resume.
        androidx.versionedparcelable.a.w(null, "V2_VIEWED_WORLD_BY_COUNTRY", tracker.eventTracker)
    }

    private fun observeStations() {
        // All three conditions must hold: the activity is at least CREATED, a view exists
        // (viewLifecycleOwner throws IllegalStateException without one), and no subscription has
        // been made yet.
        if (requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) && view != null && !hasObservedStations) {
            stationsViewModel.countries.observe(viewLifecycleOwner, l(16, p0(this, 14)))
            hasObservedStations = true
            // This action runs only together with the first subscription, once per flag lifetime.
            f.y(this, WorldPlayablesByCountryActions(this, 1))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.tvTitle.text = getString(R.string.TRANS_MENU_ROW_STATIONS_COUNTRY)
        val header = binding.dynamicHeader
        binding.titleContainer.setOnClickListener(HeaderClickListener(header, 0))
        header.btnSettings.setOnClickListener(SettingsButtonListener(11, this, header))
        header.setOnSearchClickListener(androidx.mediarouter.app.c(this, 19))
        // The list here is always linear, so the grid/list switch is hidden.
        header.listingType.visibility = View.GONE
        val recyclerLayoutManager = LinearLayoutManager(context)

        countryAdapter = SimpleListAdapter(WorldPlayablesByCountryAdapterCallback(this, 4))

        // This action runs on every view creation, unlike the one in observeStations, which is
        // guarded by the flag.
        f.y(this, WorldPlayablesByCountryActions(this, 0))
        binding.rvList.layoutManager = recyclerLayoutManager
        binding.rvList.adapter = countryAdapter
        binding.rvList.setHasFixedSize(true)

        // Called last, so the view != null check passes and the adapter is attached before any
        // country data arrives.
        observeStations()
    }
}
