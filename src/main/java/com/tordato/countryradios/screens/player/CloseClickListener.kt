/*
 * Click listener that closes the player by finishing its activity.
 */
package com.tordato.countryradios.screens.player

import android.view.View

class CloseClickListener(private val activity: SlidingPlayerActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
