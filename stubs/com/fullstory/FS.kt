// Stand-in for the FullStory session-recording SDK, which can't be had here: it keeps which views
// are unmasked, as the recorder would.
package com.fullstory

import android.view.View
import java.util.Collections
import java.util.WeakHashMap

object FS {
    val unmaskedViews: MutableSet<View> = Collections.newSetFromMap(WeakHashMap())

    @JvmStatic
    fun unmask(view: View) {
        unmaskedViews.add(view)
    }
}
