/*
 * Reads the platform's default WebView user agent through the held context, giving null if it is
 * blank or the lookup throws.
 */
package com.garlano.mytunerlib.scheduling

import android.webkit.WebSettings

import com.garlano.mytunerlib.diagnostics.ErrorReporter

class DefaultUserAgentLoader(private val contextHolder: ContextOwner) {

    suspend fun loadUserAgent(): String? = try {
        WebSettings.getDefaultUserAgent(contextHolder.context).takeIf { it.isNotBlank() }
    } catch (e: Throwable) {
        ErrorReporter.report(e)
        null
    }
}
