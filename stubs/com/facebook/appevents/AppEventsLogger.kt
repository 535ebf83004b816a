// Stand-in for the Facebook SDK's app events (com.facebook.android:facebook-core), which can't be
// had here: logged events are kept, in order, in `events` (what Facebook would receive).
package com.facebook.appevents

import android.content.Context
import android.os.Bundle
import android.util.Log

class AppEventsLogger private constructor() {
    fun logEvent(eventName: String, parameters: Bundle? = null) {
        events.add(eventName to parameters)
        Log.d("AppEventsLogger", "$eventName $parameters")
    }

    companion object {
        @JvmField
        val events = mutableListOf<Pair<String, Bundle?>>()

        @JvmStatic
        fun newLogger(context: Context): AppEventsLogger = AppEventsLogger()
    }
}
