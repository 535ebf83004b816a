/*
 * Reads the filter list's three string arguments from a navigation bundle.
 */
package com.tordato.countryradios.screens.world.filterlist

import android.os.Bundle
import androidx.navigation.NavArgs

/** The filter list's arguments (what Safe Args generates from the nav graph): ids as strings. */
data class WorldPlayablesFilterListFragmentArgs(val argGenreId: String?, val argCountryId: String?, val argName: String?) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WorldPlayablesFilterListFragmentArgs {
            // Each key must be present, though its value may be null; an absent key makes require
            // throw IllegalArgumentException, so absent and null are told apart.
            listOf("argGenreId", "argCountryId", "argName").forEach {
                require(bundle.containsKey(it)) { "Required argument \"$it\" is missing and does not have an android:defaultValue" }
            }
            return WorldPlayablesFilterListFragmentArgs(bundle.getString("argGenreId"), bundle.getString("argCountryId"), bundle.getString("argName"))
        }
    }
}
