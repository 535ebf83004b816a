/*
 * Opens the settings screen with an Up arrow and hosts a PreferencesFragment, telling it which
 * preferences XML to show through ARG_PREFERENCES_RES; Up closes the activity.
 */
package com.tordato.countryradios.screens.preferences

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import emisoras.dominicanas.online.radio.R

/** Hosts the settings screen (PreferencesFragment with the app's preferences). */
open class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.TRANS_SETTINGS)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Adds the fragment only on first creation: after a rotation the fragment manager restores
        // it itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, PreferencesFragment().apply {
                arguments = bundleOf(ARG_PREFERENCES_RES to R.xml.cr_preferences)
            }).commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        const val ARG_PREFERENCES_RES = "ARG_PREFERENCES_RES"
    }
}
