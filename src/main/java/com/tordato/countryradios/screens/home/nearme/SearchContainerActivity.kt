/*
 * Hosts the main navigation graph in a NavHostFragment whose start destination is set to the
 * search screen. When the graph has no search action, the activity finishes.
 */
package com.tordato.countryradios.screens.home.nearme

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import emisoras.dominicanas.online.radio.R
import timber.log.Timber

/** The search screen on its own (the near-me header's search bar): the main graph, started at its search. */
class SearchContainerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val host = NavHostFragment()
        // commitNow attaches the host at once, so its navController can be used on the next line.
        // Making it the primary navigation fragment gives it the back press.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()
        val graph = host.navController.navInflater.inflate(R.xml.cr_nav_main_activity)
        // The search screen is found as the destination of the search action.
        val search = graph.getAction(R.id.action_to_searchFragment)?.destinationId
            ?: return finish().also { Timber.w("No search screen") }
        // The start destination is changed before the graph is assigned, because assigning the
        // graph navigates to its start.
        graph.setStartDestination(search)
        host.navController.graph = graph
    }
}
