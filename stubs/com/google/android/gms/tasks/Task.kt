// Stand-in for Google Play services' Task API (com.google.android.gms:play-services-tasks), which
// is not served here: a task that the stand-ins complete at once, with the listeners that the
// app's code adds.
package com.google.android.gms.tasks

import android.app.Activity

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

open class Task<T>(private val value: T?, val exception: Exception? = null) {
    val isSuccessful: Boolean get() = exception == null
    val isComplete: Boolean get() = true
    val result: T get() = exception?.let { throw RuntimeException(it) } ?: value as T

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> = apply { listener.onComplete(this) }
    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<T>): Task<T> = addOnCompleteListener(listener)
    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> = apply { if (isSuccessful) listener.onSuccess(result) }
    fun addOnFailureListener(listener: OnFailureListener): Task<T> = apply { exception?.let(listener::onFailure) }
}
