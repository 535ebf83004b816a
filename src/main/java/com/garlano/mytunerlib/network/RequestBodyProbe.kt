package com.garlano.mytunerlib.network

import okhttp3.RequestBody.Companion.toRequestBody

// Reports whether a request body can be built from a string.
internal object RequestBodyProbe : () -> Boolean {
    /**
     * Any Throwable from building an empty body, on either attempt, yields false.
     */
    override fun invoke(): Boolean =
        try {
            try {
                "".toRequestBody(null)
            } catch (_: Throwable) {
                "".toRequestBody(null)
            }
            true
        } catch (_: Throwable) {
            false
        }
}
