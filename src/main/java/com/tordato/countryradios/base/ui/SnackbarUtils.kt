package com.tordato.countryradios.base.ui

import android.view.View
import com.google.android.material.snackbar.Snackbar

object SnackbarUtils {

    /** Shows [text] for [duration] ms (or a Snackbar.LENGTH_* value) with one action button. */
    fun showAction(view: View, text: String, duration: Int, actionText: String, action: () -> Unit): Snackbar =
        Snackbar.make(view, text, duration).setAction(actionText) { action() }.also { it.show() }
}
