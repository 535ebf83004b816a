package com.garlano.mytuner.dataprovider.helpers

import android.content.BroadcastReceiver
import android.content.Context

/** The same app-local broadcasts as [EventsHelper], under the names other callers use. */
object BroadcastHelper {

    fun sendBroadcast(context: Context, action: String) = EventsHelper.sendEvent(context, action)

    fun register(context: Context, receiver: BroadcastReceiver, actions: Array<String>) =
        EventsHelper.registerReceiver(context, receiver, *actions)

    fun unregister(context: Context, receiver: BroadcastReceiver) = EventsHelper.unregisterReceiver(context, receiver)
}
