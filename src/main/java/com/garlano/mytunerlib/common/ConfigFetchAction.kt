/*
 * A suspend action that asks ConfigHolder's fetcher for configuration, passing the forceRefresh
 * flag, then calls initialize on the result; the scope argument goes unused.
 */
package com.garlano.mytunerlib.common

import android.content.Context
import com.garlano.mytunerlib.service.internal.app.config.ConfigHolder
import kotlinx.coroutines.CoroutineScope

internal class ConfigFetchAction(
    private val context: Context,
    private val forceRefresh: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val alarmReceiver = ConfigHolder.fetcher
        val result = alarmReceiver.fetch(context, forceRefresh)

        result.initialize()
    }
}
