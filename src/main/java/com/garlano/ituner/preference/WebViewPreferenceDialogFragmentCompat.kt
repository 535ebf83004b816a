/*
 * Loads the preference's dialog message into a WebView as HTML for the dialog body. Nothing is
 * stored when the dialog closes.
 */
package com.garlano.ituner.preference

import android.content.Context
import android.view.View
import android.webkit.WebView
import androidx.core.os.bundleOf
import androidx.preference.PreferenceDialogFragmentCompat

/** Shows a [WebViewPreference]'s message as HTML; it stores nothing. */
class WebViewPreferenceDialogFragmentCompat : PreferenceDialogFragmentCompat() {

    override fun onCreateDialogView(context: Context): View = WebView(context).apply {
        // toString drops the message's styling spans, so the text is read as HTML markup only.
        loadData(preference.dialogMessage?.toString().orEmpty(), "text/html", "utf-8")
    }

    override fun onDialogClosed(positiveResult: Boolean) = Unit

    companion object {
        @JvmStatic
        fun newInstance(key: String) = WebViewPreferenceDialogFragmentCompat().apply { arguments = bundleOf("key" to key) }
    }
}
