/*
 * Shows world stations grouped by genre and opens a filtered station list when a group is tapped.
 * Each time the view is created, onViewCreated loads the groups through the activity-scoped
 * MainActivityViewModel and stores them in the nav-graph-scoped countViewModel.genreGroups. The
 * adapter receives the groups only through the subscription made in observeStations. That method
 * can be reached from onAttach, through an activity lifecycle observer, or from onViewCreated. The
 * observing flag keeps it to one subscription per view.
 */
package com.tordato.countryradios.screens.world.bygenre

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.fragment.viewBinding
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.databinding.CrFragmentListWithStationsCountBinding
import emisoras.dominicanas.online.radio.R
import com.tordato.countryradios.screens.main.MainActivityViewModel
import kotlinx.coroutines.launch

class WorldPlayablesByGenreFragment : Fragment() {

    val secondaryStateLazy = lazy { EventsHelper }
    /**
     * Created lazily on first access, which here is the first onResume.
     */
    val analyticsStateLazy = lazy { CountryRadiosApplication.instance.analyticsManager }
    var binding: CrFragmentListWithStationsCountBinding by viewBinding()
        private set
    val viewModel by activityViewModels<MainActivityViewModel>()
    /**
     * Scoped to the cr_nav_graph_main graph, so the stored groups outlive this fragment's view
     * while that graph stays on the back stack; NewInstanceFactory builds it through a no-argument
     * constructor.
     */
    val countViewModel: WorldPlayablesByGenreViewModel by navGraphViewModels(
        R.id.cr_nav_graph_main
    ) {
        ViewModelProvider.NewInstanceFactory()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val lifecycle = requireActivity().lifecycle
        // Starts observing once the activity has been created
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            // The observer removes itself after its first onCreate, so it fires at most once per
            // attach; observeStations still returns early if the fragment has no view yet.
            override fun onCreate(owner: LifecycleOwner) {
                observeStations()
                lifecycle.removeObserver(this)
            }
        })
    }

    var adapter: PlayableGroupsAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CrFragmentListWithStationsCountBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.tvTitle.text = getString(R.string.TRANS_MENU_ROW_STATIONS_GENRE)
        binding.dynamicHeader.apply {
            binding.btnBack.setOnClickListener { findNavController().popBackStack() }
            btnSettings.setOnClickListener {
                findNavController().navigate(
                    WorldPlayablesByGenreFragmentDirections.actionWorldPlayableGenresFragmentToSettingsFragment()
                )
            }
            setOnSearchClickListener {
                this@WorldPlayablesByGenreFragment.findNavController().navigate(
                    WorldPlayablesByGenreFragmentDirections.actionWorldPlayableGenresFragmentToSearchFragment()
                )
            }
            listingType.isVisible = false
        }
        val layoutManager = LinearLayoutManager(context)

        // The id is passed as a string because the argument is typed that way; the filter list
        // parses it back with toLongOrNull, and argCountryId is null so only the genre filters.
        adapter = PlayableGroupsAdapter { id, name ->
            findNavController().navigate(
                WorldPlayablesByGenreFragmentDirections.actionWorldPlayableGenresFragmentToWorldPlayablesFilterListFragment(
                    argGenreId = "$id",
                    argCountryId = null,
                    argName = name
                )
            )
        }
        // Runs in the view's lifecycle scope, so the load is cancelled if the view is destroyed
        // first; the result reaches the list only through the genreGroups observer.
        viewLifecycleOwner.lifecycleScope.launch {
            countViewModel.genreGroups.value = viewModel.loadWorldPlayablesGroupedByGenre()
        }
        with(binding.rvList) {
            this.layoutManager = layoutManager
            this.adapter = this@WorldPlayablesByGenreFragment.adapter
            setHasFixedSize(true)
        }

        observeStations()
    }

    override fun onResume() {
        super.onResume()

        with (analyticsStateLazy.value) {
            viewedWorldRadiosByGenre()
        }
    }

    var observing = false

    fun observeStations() {
        // Subscribing needs both the activity to be at least CREATED and an existing view, because
        // viewLifecycleOwner cannot be read without a view.
        if (!requireActivity().lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED) || view == null) {
            return
        }
        // Without this flag, a second call for the same view would add a duplicate LiveData
        // observer and a second isLoading collector. observeOnDestroyView clears it, so a
        // recreated view subscribes again.
        if (!observing) {
            countViewModel.genreGroups.observe(viewLifecycleOwner, Observer {
                adapter?.submitList(it)
            })
            observing = true
            observeOnDestroyView { observing = false }

            viewLifecycleOwner.lifecycleScope.launch {
                // The collection runs until the view's lifecycle scope is cancelled, mirroring the
                // loading state onto the progress bar.
                viewModel.isLoading.collect { isLoading ->
                    binding.progressBar.isVisible = isLoading
                }
            }
        }
    }
}
