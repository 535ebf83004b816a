package com.tordato.countryradios.fragments

import android.os.Bundle
import androidx.core.os.bundleOf

/** The full results screen's argument (as Safe Args would write it): 1 stations, 2 podcasts. */
class SearchResultsFullFragmentArgs(val contentType: Int) {
    fun toBundle(): Bundle = bundleOf("contentType" to contentType)

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = SearchResultsFullFragmentArgs(bundle.getInt("contentType"))
    }
}
