/*
 * Mirrors the search request state on the search fragment. Loading shows the progress bar, while
 * success or failure hides it and reports a search use to analytics. Other states leave the view
 * unchanged.
 */
package com.tordato.countryradios.screens.search

import android.view.View
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest

class ObserveViewModelRequestObserver(
    private val fragment: SearchFragment
) : (AppAsyncRequest<*>) -> Unit {

    override fun invoke(it: AppAsyncRequest<*>) {
        with(fragment) {
            when (it) {
                is AppAsyncRequest.Loading -> {
                    binding.pbLoading.visibility = View.VISIBLE
                }
                is AppAsyncRequest.Success<*> -> {
                    analyticsManager.usedSearch()
                    binding.pbLoading.visibility = View.GONE
                }
                is AppAsyncRequest.Failed -> {
                    // Failures are reported too, so each finished search is counted whatever its
                    // outcome.
                    analyticsManager.usedSearch()
                    binding.pbLoading.visibility = View.GONE
                }
                else -> {}
            }
        }
    }
}
