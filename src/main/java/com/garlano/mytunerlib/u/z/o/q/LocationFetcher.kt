/*
 * Supplies device locations from a provider chosen at construction by a Play Services availability
 * check: as a collected stream, as a snapshot of last-known fixes, as a one-off flush, or as
 * PendingIntent registrations. Most entry points consult permissionChecker first. Streaming and
 * start run a permission block when the check fails, while the snapshot and flush calls return
 * empty or do nothing. The provider's usesPlayServices flag selects between the
 * LocationManagerWrapper path, which resolves a best provider name from criteria, and the provider
 * client path. Registration and removal wrap their work in runCatching and CoroutineResults, so
 * exceptions become results rather than propagating.
 */
package com.garlano.mytunerlib.u.z.o.q

import android.app.PendingIntent
import android.content.Context
import android.location.Location
import com.garlano.mytunerlib.d.CancelledContinuation
import com.garlano.mytunerlib.d.ErrorLogger
import com.garlano.mytunerlib.service.ServiceHolders
import com.garlano.mytunerlib.flow.wrap.ProviderListMapper
import com.garlano.mytunerlib.model.LocationInfo
import com.garlano.mytunerlib.model.LocationSettings
import com.garlano.mytunerlib.data.LocationManagerWrapper
import com.garlano.mytunerlib.data.PlayServicesAvailability
import com.garlano.mytunerlib.data.rating.CoroutineResults
import com.garlano.mytunerlib.location.PassiveUpdatesCallback
import com.garlano.mytunerlib.location.ProviderErrorHandler
import com.garlano.mytunerlib.location.ProviderHolder
import com.garlano.mytunerlib.location.ProviderUpdatesCallback
import com.garlano.mytunerlib.location.WrappingFlow
import com.garlano.mytunerlib.p.b.p.PlaybackSnapshot
import com.garlano.mytunerlib.p.b.p.a.ProviderFactory
import com.garlano.mytunerlib.s.c.a.LocationConverter
import com.garlano.mytunerlib.s.c.a.g.l.toDeferred
import kotlin.Lazy
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withTimeoutOrNull

/**
 * autoStart is read only by the init block and is not kept as a field.
 */
class LocationFetcher constructor(
    private val context: Context,
    private val config: LocationSettings,
    autoStart: Boolean,
    private val callback: ProviderListMapper
) {
    /**
     * Created once. Its usesPlayServices flag decides the branch taken by observeLocations,
     * removeUpdates and requestUpdates.
     */
    private val provider: ProviderHolder = ProviderFactory.create(context, PlayServicesAvailability.check(context))
    /**
     * Used only by observeLocations: its count feeds the criteria, and its startTime and speed go
     * to the provider updates callback.
     */
    private val request: PlaybackSnapshot = PlaybackSnapshot(291383L, 0f, 105, 291383L, 0L, null, null)
    private val permissionChecker: PermissionChecker = PermissionChecker(this)
    private val lazyDefault: Lazy<Any?> = lazy { LazyInitializer() }

    init {
        with(ServiceHolders.getService()) {
            // With autoStart, a setup action is queued on the shared service and an auto-start
            // block is launched there, so construction alone triggers startup without a call to
            // start.
            if (autoStart) {
                enqueueAction(SetupAction(this@LocationFetcher))
                launch { AutoStartBlock(this@LocationFetcher, null) }
            }
        }
    }

    suspend fun start() {
        // When permission is missing, the permission block runs first, and start then continues to
        // the start block either way.
        if (!permissionChecker()) {
            coroutineScope { LocationPermissionBlock(this@LocationFetcher, null) }
        }
        coroutineScope { StartScopeBlock(this@LocationFetcher, null) }
    }

    suspend fun observeLocations() {
        if (!permissionChecker()) {
            coroutineScope { LocationPermissionBlock(this@LocationFetcher, null) }
        }
        // A null best provider, meaning no enabled provider matches the criteria, yields an empty
        // flow, so collection ends at once instead of failing.
        val flow = if (provider.usesPlayServices) {
            val criteria = ProviderHolder.createCriteria(request.count)
            val providerName = (provider.locationManagerWrapper as LocationManagerWrapper).locationManager
                ?.getBestProvider(criteria, true)
            WrappingFlow(
                if (providerName == null) emptyFlow<Location>() else callbackFlow<Location> {
                    ProviderUpdatesCallback(
                        provider,
                        providerName,
                        request.startTime,
                        request.speed,
                        null
                    )
                }
            )
        } else {
            callbackFlow<Location> { PassiveUpdatesCallback(provider, request, null) }
        }

        // Error handling runs on each raw fix before wrapping. The catch keeps upstream exceptions
        // out of collect, so this suspends until the flow completes.
        LocationFlowWrapper(flow.onEach { ProviderErrorHandler(provider, null) })
            .onEach { ObservedLocationHandler(this@LocationFetcher, null) }
            .catch { CancelledContinuation(null) }
            .collect()
    }

    suspend fun getLastLocations(): List<LocationInfo> {
        // Taken before the snapshot, so every converted entry shares one reference time even if
        // fetching is slow.
        val time = System.currentTimeMillis()
        return if (!permissionChecker.invoke()) emptyList<LocationInfo>() else {
            val locations = provider.getLocationsSnapshot(config.errorHandler)
            (locations as Iterable<*>).mapNotNull {
                LocationConverter.toInfo(it as Location?, time)
            }
        }
    }

    suspend fun requestLocation(timeout: Long) {
        if (permissionChecker.invoke()) {
            // Failures are logged and swallowed, so the caller gets no signal that the flush
            // failed.
            runCatching {
                provider.flushLocations(timeout)
            }.onFailure {
                ErrorLogger.logForId(it)
            }
        }
    }

    suspend fun removeUpdates(pendingIntent: PendingIntent) = CoroutineResults.fromResult(kotlin.runCatching {
        // The wrapper path removes synchronously, so an already-completed deferred lets the await
        // below return at once.
        val deferred = if (provider.usesPlayServices) {
            (provider.locationManagerWrapper as LocationManagerWrapper).removeUpdates(pendingIntent)
            CompletableDeferred<Unit>(Unit)
        } else {
            provider.client.removeLocationUpdates(pendingIntent).toDeferred()
        }
        // Wait for the removal to complete, giving up after the configured timeout
        withTimeoutOrNull(config.errorHandler) { deferred.await() }
        // Unit is returned whether the await finished or timed out, so a timeout still counts as
        // success; only thrown exceptions become failures.
        Unit
    })

    suspend fun requestUpdates(request: PlaybackSnapshot, pendingIntent: PendingIntent, timeout: Long) =
        CoroutineResults.fromResult(kotlin.runCatching {
            val deferred = if (provider.usesPlayServices) {
                val criteria = ProviderHolder.createCriteria(request.count)
                val providerName = (provider.locationManagerWrapper as LocationManagerWrapper).locationManager
                    ?.getBestProvider(criteria, true)
                // With no enabled provider nothing is registered, yet the call still returns a
                // successful result.
                if (providerName != null) {
                    (provider.locationManagerWrapper as LocationManagerWrapper).requestUpdates(
                        providerName, request.startTime, request.speed, pendingIntent
                    )
                }
                CompletableDeferred<Unit>(Unit)
            } else {
                // The client's task is turned into a deferred so that both branches are awaited
                // the same way under the timeout.
                provider.client.requestLocationUpdates(request, pendingIntent).toDeferred()
            }
            // Wait for the registration to complete, giving up after the given timeout
            withTimeoutOrNull(timeout) { deferred.await() }
            Unit
        })
}
