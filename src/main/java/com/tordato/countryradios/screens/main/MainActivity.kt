/*
 * Builds the navigation host, bottom tabs, drawer and ad lifecycle in onCreate. It then routes two
 * kinds of requests into the NavController: actions posted by MainActivityViewModel, and links
 * that AppProxyActionParser reads from the launch or new intent. Tab switches go through openTab,
 * which saves and restores each tab's back stack. Other screens go through navigate, which first
 * checks that the graph contains the target and logs a warning instead of navigating when it does
 * not. Links run in the lifecycle scope, load radios or podcasts on the IO dispatcher, and then
 * hand them to the view model's click handling.
 */
package com.tordato.countryradios.screens.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.GravityCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navOptions
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.billing.BillingUseCase
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.databinding.ActivityMainBinding
import com.tordato.countryradios.parsers.AppProxyActionParser
import com.tordato.countryradios.parsers.model.AppProxyAction
import com.tordato.countryradios.screens.home.HomeFragment
import emisoras.dominicanas.online.radio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Hosts the app's screens: the main navigation graph with its bottom tabs, the drawer and the mini
 * player, from the splash's intent on. Acts on the screens' requests (MainActivityViewModel) and
 * on the app's links (countryradios://…).
 */
class MainActivity : AppCompatActivity() {

    lateinit var binding: ActivityMainBinding

    private val viewModel: MainActivityViewModel by viewModels()

    /**
     * Looked up from the NavHostFragment on every access, so it only works after setContentView
     * has added that fragment.
     */
    val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AdManager.onCreate(this)
        setUpTabs()
        // The drawer closes for any item. The listener returns whether navigation happened, so an
        // item is shown as selected only when its screen exists.
        binding.drawer.setNavigationItemSelectedListener { item ->
            binding.drawerLayout.closeDrawer(GravityCompat.START)
            when (item.itemId) {
                R.id.menu_drawer_stations -> openTab(R.id.tab_home)
                R.id.menu_drawer_podcasts -> navigate(R.id.podcasts)
                R.id.menu_drawer_settings -> navigate(R.id.settings)
                else -> false
            }
        }
        viewModel.userActions.observe(this) {
            // A null value means the last action was already handled.
            when (val action = it ?: return@observe) {
                MainActivityViewModel.UserAction.OpenDrawer -> binding.drawerLayout.openDrawer(GravityCompat.START)
                MainActivityViewModel.UserAction.OpenPro ->
                    BillingUseCase.triggerAppPurchase(MyApplication.instance.billingModule, this, AppSettingsManager.PRO_UPGRADE)
                MainActivityViewModel.UserAction.ClickedSearchBar -> navigate(R.id.action_to_searchFragment)
                is MainActivityViewModel.UserAction.OpenPodcast ->
                    navigate(R.id.action_to_podcastDetailFragment, bundleOf("argPodcast" to action.podcast))
            }
            // Clearing the value stops LiveData from replaying the same action to the observer
            // that registers after a configuration change.
            viewModel.mutableUserActions.value = null
        }
        // Runs only on a fresh start. After recreation the intent still carries the same link,
        // which would otherwise open a second time.
        if (savedInstanceState == null) openLink(intent?.data)
        // The splash preloads the consent information; a user who still has to answer gets the form.
        val adsConsent = MyApplication.instance.adsConsent
        // The callback can arrive after the activity is gone, so isDestroyed is checked before the
        // form is shown.
        adsConsent.whenPreloadFinished { _, _, needsConsent ->
            if (needsConsent && !isDestroyed) adsConsent.loadAndShowConsentPopup(this, false)
        }
    }

    override fun onStart() {
        super.onStart()
        AdManager.onStart(this, binding.adContainer)
    }

    override fun onStop() {
        super.onStop()
        AdManager.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        AdManager.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls return it rather than the launch intent.
        setIntent(intent)
        openLink(intent.data)
    }

    /** The tabs whose destinations the graph has; no bar for a single tab. */
    private fun setUpTabs() {
        val tabs = binding.bottomTabs
        // Menu item ids double as destination ids. Items whose id is not a node of the graph are
        // removed, and the bar is hidden when one item or none remains.
        val graph = navController.graph
        (tabs.menu.size() - 1 downTo 0).map { tabs.menu.getItem(it).itemId }
            .filter { graph.findNode(it) == null }.forEach { tabs.menu.removeItem(it) }
        tabs.isVisible = tabs.menu.size() > 1
        tabs.setOnItemSelectedListener { openTab(it.itemId) }
        // Keeps the checked tab in step with navigation that does not start from the bar, such as
        // links or back presses. Destinations with no matching item leave the check unchanged.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            tabs.menu.findItem(destination.id)?.isChecked = true
        }
    }

    private fun openTab(tabId: Int, args: Bundle? = null): Boolean {
        if (navController.graph.findNode(tabId) == null) return false
        navController.navigate(tabId, args, navOptions {
            // Pops back to the start destination and saves the popped stack. A saved stack is
            // restored only for calls without args, such as tab and drawer taps; a link's tab key
            // is navigated without restoring.
            popUpTo(navController.graph.findStartDestination().id) { saveState = true }
            launchSingleTop = true
            restoreState = args == null
        })
        return true
    }

    /** Navigates by a destination or action id, if the graph has that screen (yet). */
    private fun navigate(id: Int, args: Bundle? = null): Boolean {
        // An action id is resolved through the current destination to the screen it leads to; a
        // plain destination id is used as is. Either way the graph must contain that screen, or
        // false is returned.
        val target = navController.currentDestination?.getAction(id)?.destinationId ?: id
        if (navController.graph.findNode(target) == null) {
            Timber.w("No screen for %s", resources.getResourceEntryName(id))
            return false
        }
        navController.navigate(id, args)
        return true
    }

    private fun openLink(uri: Uri?) {
        // Null or unparsable links are ignored.
        val action = AppProxyActionParser.parse(uri) ?: return
        // Runs in the lifecycle scope, so the loads below are cancelled together with the
        // activity.
        lifecycleScope.launch {
            when (action) {
                is AppProxyAction.PlayRadio -> {
                    val radio = action.eitherRadioID?.let { id ->
                        withContext(Dispatchers.IO) {
                            Radio.get(MyApplication.instance.daoSession, id)?.also { radio ->
                                val userContent = UserContentRepository()
                                // isFavorite is checked first so that a link for a radio that is
                                // already a favourite does not toggle it.
                                if (action.addFavorite && !userContent.isFavorite(radio)) userContent.toggleFavorite(radio)
                            }
                        }
                    }
                    // An id that matches no stored radio does nothing. A found radio goes to the
                    // view model with the DEEPLINK statistics tag.
                    radio?.let { viewModel.userClickedItem(it, "DEEPLINK") }
                }
                is AppProxyAction.ShowPodcastEpisodes -> {
                    val podcast = action.eitherPodcastID?.let { id ->
                        withContext(Dispatchers.IO) {
                            // The local copy is tried first, and the remote info only when that is
                            // null. Any failure is logged and becomes null, so the link then does
                            // nothing.
                            runCatching { PodcastsRepository.getLocalPodcast(id) ?: PodcastsRepository.getPodcastInfo(id) }
                                .onFailure { Timber.w(it, "Podcast %d not loaded", id) }.getOrNull()
                        }
                    }
                    podcast?.let { viewModel.userClickedItem(it, null) }
                }
                is AppProxyAction.OpenHomeTab -> openTab(R.id.tab_home, bundleOf(HomeFragment.ARG_TAB_KEY to action.tabKey))
                AppProxyAction.PresentBuyPro -> viewModel.openPro()
                AppProxyAction.MenuPodcasts -> navigate(R.id.podcasts)
                AppProxyAction.MenuStationsOrLocals -> navigate(R.id.locals)
            }
        }
    }
}
