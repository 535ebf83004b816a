package com.garlano.mytunerlib.network

import okhttp3.OkHttpClient

// Reports whether an OkHttp client can be created at all.
internal object HttpClientProbe : () -> Boolean {
    /**
     * Any Throwable, including linkage errors, yields false instead of propagating.
     */
    override fun invoke(): Boolean =
        try {
            OkHttpClient()
            true
        } catch (_: Throwable) {
            false
        }
}
