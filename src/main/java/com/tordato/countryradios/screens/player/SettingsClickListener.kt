/*
 * Click listener that opens the settings dialog activity from the sliding player.
 */
package com.tordato.countryradios.screens.player

import android.content.Intent
import android.view.View
import com.tordato.countryradios.screens.preferences.SettingsDialogActivity

class SettingsClickListener(private val activity: SlidingPlayerActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(Intent(activity, SettingsDialogActivity::class.java))
    }
}
