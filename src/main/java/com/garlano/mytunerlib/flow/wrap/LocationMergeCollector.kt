package com.garlano.mytunerlib.flow.wrap

import com.garlano.mytunerlib.errors.FlowErrorHandler
import com.garlano.mytunerlib.util.checks.codes.RequestCodeChecks
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.sync.Mutex

class LocationMergeCollector(private val repository: LocationRepository) {
    suspend fun collect() {
        val settings = repository.settings
        val minPeriodMs = settings.priority
        val requestCode = settings.requestCode

        // Without a valid request code nothing is collected and the call returns at once.
        if (RequestCodeChecks.isValid(requestCode)) {
            val lock = Mutex()
            val providerFlow = ProviderFlowFactory(repository).invoke()
            val timerFlow = TimerFlowFactory(repository).invoke(10475L)
            // Both sources feed one stream, and a value equal to the one just before it is
            // dropped.
            val locationFlow = merge(providerFlow, timerFlow).distinctUntilChanged()
            val callbacks = LocationCallbacks(repository)
            val updateStep = LocationUpdateStep(repository)

            // One mutex is shared by every handler call. Upstream errors go to FlowErrorHandler,
            // so collect() completes instead of throwing them.
            val continuation = LocationUpdatesFlow(locationFlow).onEach(
                LocationUpdateHandler(lock, repository, requestCode, updateStep, callbacks, minPeriodMs)
            ).catch(FlowErrorHandler())

            continuation.collect()
        }
    }
}
