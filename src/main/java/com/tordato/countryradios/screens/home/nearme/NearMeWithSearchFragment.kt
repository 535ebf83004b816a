/*
 * Inflates the near-me screen and wires its dynamic header. The settings button logs a menu event
 * and opens settings, the search action opens the search container, and the listing toggle
 * switches between grid and list.
 */
package com.tordato.countryradios.screens.home.nearme

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewbinding.ViewBindings
import com.garlano.ituner.analytics2.AnalyticsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader
import com.tordato.countryradios.databinding.CrFragmentNearMeWithSearchBinding
import com.tordato.countryradios.screens.main.MainViewModel
import com.tordato.countryradios.screens.preferences.SettingsActivity
import emisoras.dominicanas.online.radio.R

class NearMeWithSearchFragment : Fragment() {
    var searchBinding: CrFragmentNearMeWithSearchBinding? = null

    /**
     * The ViewModel is scoped to the hosting activity, so it is shared with anything else using
     * that activity as owner.
     */
    private val viewModel: MainViewModel by viewModels(::requireActivity)

    private val analyticsLazy by lazy { AnalyticsHelper(requireActivity().application) }
    private val listingLazy by lazy { ListingOptionsHelper(requireActivity().application) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A missing dynamic_header view fails fast with a NullPointerException naming the
        // resource.
        return inflater.inflate(R.layout.cr_fragment_near_me_with_search, container, false).also { rootView ->
            ViewBindings.findChildViewById<MainActivityDynamicHeader>(rootView, R.id.dynamic_header)
                    ?: throw NullPointerException("Missing required view with ID: "
                            + rootView.resources.getResourceName(R.id.dynamic_header))
            searchBinding = CrFragmentNearMeWithSearchBinding.bind(rootView)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The `!!` relies on onCreateView having stored the binding.
        searchBinding!!.dynamicHeader.apply {
            btnSettings.setOnClickListener {
                analyticsLazy.trackEventSelectedMenu(R.id.menu_drawer_settings)
                startActivity(Intent(requireContext(), SettingsActivity::class.java))
            }

            setOnSearchClickListener {
                startActivity(Intent(requireContext(), SearchContainerActivity::class.java))
            }

            val application = requireActivity().application
            val analytics = analyticsLazy
            // Each selection builds a fresh ListingOptionsHelper, stores grid or list, and then
            // refreshes the analytics reporting parameters.
            val onListTypeSelected = { isGrid: Boolean ->
                val listingOptions = ListingOptionsHelper(application)
                if (isGrid) listingOptions.setGridEnabled() else listingOptions.setListEnabled()
                analytics.changeReportingParameters(application)
            }
            listingType.setOnListTypeSelected { isGrid -> onListTypeSelected(isGrid) }

            // The result of getBooleanSetting for pref_key_best_list_is_grid, called with true as the last
            // argument, sets the toggle's initial selection; false is passed as the second
            // argument to setGridSelected.
            val isGrid = PreferencesHelpers.getBooleanSetting(requireActivity().application, R.string.pref_key_best_list_is_grid, true)
            listingType.setGridSelected(isGrid, false)
        }
    }
}
