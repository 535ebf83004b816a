package com.garlano.fullstory

import android.view.View
import com.fullstory.FS

/** The app's one door to session recording: views are masked unless unmasked here. */
object FSWrapper {
    @JvmStatic
    fun unmask(view: View?) {
        view?.let { FS.unmask(it) }
    }
}
