package com.tordato.countryradios.base.viewmodel

/** A screen's load: running, done with its data, or failed. */
sealed class AppAsyncRequest<out T> {
    object Loading : AppAsyncRequest<Nothing>()
    data class Success<out T>(val data: T) : AppAsyncRequest<T>()
    data class Failed(val error: Throwable? = null) : AppAsyncRequest<Nothing>()
}
