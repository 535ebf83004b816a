/*
 * Handles clicks on a text field's clear-text end icon: it empties the delegate's EditText, if one
 * is attached, then refreshes the icon's state.
 */
package com.garlano.ituner.application.activities

import android.view.View
import com.google.android.material.textfield.ClearTextEndIconDelegate

class ClearTextEndIconClickListener(private val delegate: ClearTextEndIconDelegate) : View.OnClickListener {
    override fun onClick(v: View?) {
        val editText = delegate.editText
        if (editText != null) {
            editText.text?.clear()
            delegate.refreshIconState()
        }
    }
}
