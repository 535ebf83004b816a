package com.garlano.android

import java.lang.ref.WeakReference

/** A weak reference to this object, for listeners that must not keep it alive. */
val <T : Any> T.weak: WeakReference<T>
    @JvmName("weakOf") get() = WeakReference(this)

fun <T : Any> T.getWeak(): WeakReference<T> = weak
