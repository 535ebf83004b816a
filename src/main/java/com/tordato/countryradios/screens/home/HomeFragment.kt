/*
 * Shows a header (search, drawer button, list/grid toggle) over a tab bar, with the selected tab's
 * list in a child fragment container. The tabs are read from the home tabs repository on the IO
 * dispatcher, when the view is created and again when the sync-finished event arrives while the
 * fragment is started. When the tab keys are unchanged, the tabs are not rebuilt. Selecting a tab
 * replaces the child fragment, unless that fragment already shows the tab.
 */
package com.tordato.countryradios.screens.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.hometabs.HomeTabInfo
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.google.android.material.tabs.TabLayout
import com.tordato.countryradios.databinding.CrFragmentHomeBinding
import com.tordato.countryradios.screens.common.usecases.listingtype.ChangeListingTypeUseCase
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemFragment
import com.tordato.countryradios.screens.main.MainActivityViewModel
import emisoras.dominicanas.online.radio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The home tab: the header (search, list/grid) over the country's home tabs, each tab's list
 * below. The tabs are read again when the content is synced.
 */
class HomeFragment : Fragment(R.layout.cr_fragment_home) {

    private val activityViewModel: MainActivityViewModel by activityViewModels()
    private var binding: CrFragmentHomeBinding? = null
    /**
     * These are the keys of the tabs now shown. They are compared on each load to skip rebuilding
     * the same tabs.
     */
    private var tabKeys: List<String> = emptyList()

    /**
     * The receiver is registered only between onStart and onStop, so a sync that finishes while
     * the fragment is stopped does not reload the tabs.
     */
    private val syncReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) = loadTabs()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = CrFragmentHomeBinding.bind(view).also { binding = it }
        binding.dynamicHeader.apply {
            setOnSearchClickListener { activityViewModel.openSearch() }
            btnSettings.setOnClickListener { activityViewModel.openDrawer() }
            countryButton?.visibility = View.GONE
            val changeListingType = ChangeListingTypeUseCase(requireActivity().application, MyApplication.instance.analyticsManager)
            // The toggle saves the choice, which makes every tab list listening for the event
            // switch its layout.
            listingType.setOnListTypeSelected { isGrid -> changeListingType(isGrid) }
            // Grid is the default when no choice has been saved; HomeTabItemFragment uses the same
            // default.
            listingType.changeState(PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_best_list_is_grid, true), false)
        }
        binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // The tag is always the tab key, set when the tabs are added in showTabs.
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.tag as String)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // The tabs are loaded once for each view created; later loads come from the sync receiver.
        loadTabs()
    }

    override fun onStart() {
        super.onStart()
        EventsHelper.registerReceiver(requireContext(), syncReceiver, HomeTabItemFragment.FINISH_UPDATE_DB)
    }

    override fun onStop() {
        super.onStop()
        EventsHelper.unregisterReceiver(requireContext(), syncReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // Clearing the keys makes the next view rebuild its tabs even when the keys are the same.
        tabKeys = emptyList()
    }

    private fun loadTabs() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The repository is read on the IO dispatcher. Because the coroutine is tied to the
            // view's lifecycle, it is cancelled with the view.
            showTabs(withContext(Dispatchers.IO) { MyApplication.instance.homeTabsRepository.getTabs() })
        }
    }

    /** The tab shown before stays selected; else the one the arguments name, else the first. */
    private fun showTabs(tabs: List<HomeTabInfo>) {
        // When the view is gone, nothing is shown.
        val tabLayout = binding?.tabs ?: return
        // When the keys are unchanged, the tabs, the selection and the child fragment stay as they
        // are.
        if (tabs.map { it.key } == tabKeys) return
        tabKeys = tabs.map { it.key }
        // The key the child fragment shows comes first, then the argument's key. Only the chosen
        // key is checked against the new list. For example, with tabs [a, b] and a child fragment
        // showing "x", the result is "a", the first tab; the argument is not consulted.
        val selected = (childFragmentManager.findFragmentById(R.id.tab_content)?.arguments?.getString(HomeTabItemFragment.ARG_TAB_TYPE)
            ?: arguments?.getString(ARG_TAB_KEY))?.takeIf { it in tabKeys } ?: tabKeys.firstOrNull()
        // Adding a tab with setSelected true fires onTabSelected, which shows that tab's list
        // through showTab.
        tabLayout.removeAllTabs()
        tabs.forEach { tabLayout.addTab(tabLayout.newTab().setText(it.name).setTag(it.key), it.key == selected) }
    }

    private fun showTab(key: String) {
        val current = childFragmentManager.findFragmentById(R.id.tab_content)
        // When the selected tab is already shown, the fragment is kept, so the list and its scroll
        // position survive a rebuild of the tabs.
        if (current?.arguments?.getString(HomeTabItemFragment.ARG_TAB_TYPE) == key) return
        childFragmentManager.beginTransaction().replace(R.id.tab_content, HomeTabItemFragment.newInstance(key)).commit()
    }

    companion object {
        /** The home tab to show first (an AppProxyAction.OpenHomeTab). */
        const val ARG_TAB_KEY = "tabKey"
    }
}
