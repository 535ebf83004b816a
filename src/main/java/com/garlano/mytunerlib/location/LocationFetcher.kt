/*
 * Supplies device locations from the injected LocationClient and from the platform LocationManager
 * behind the wrapper, choosing between them by client type and SDK level. Every public lookup
 * passes what it finds to updateLastLocation, so the lastLocation cache holds the newest fix seen.
 * getRecentLocation answers from that cache first when the cached fix is fresh enough, and only
 * that path rejects mock fixes.
 */
package com.garlano.mytunerlib.location

import android.location.Criteria
import android.location.Criteria.NO_REQUIREMENT
import android.location.Criteria.POWER_HIGH
import android.location.Criteria.POWER_LOW
import android.location.Criteria.POWER_MEDIUM
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import com.garlano.mytunerlib.data.LocationClient
import com.garlano.mytunerlib.data.LocationManagerWrapper
import com.garlano.mytunerlib.data.Success
import com.garlano.mytunerlib.data.common.result.toOutcome
import com.garlano.mytunerlib.data.location.provider.PlaybackSnapshot
import com.garlano.mytunerlib.data.location.provider.client.LocationSource
import com.garlano.mytunerlib.data.location.provider.client.impl.base.PlayServicesLocationClient
import com.garlano.mytunerlib.utils.extensions.location.gms.tasks.await
import com.garlano.mytunerlib.utils.extensions.location.isMockLocation
import com.google.android.gms.location.LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
import com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY
import com.google.android.gms.location.LocationRequest.PRIORITY_LOW_POWER
import com.google.android.gms.location.LocationRequest.PRIORITY_PASSIVE
import com.google.android.gms.tasks.CancellationTokenSource
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.tasks.await as awaitTask
import kotlinx.coroutines.withTimeout

class LocationFetcher(
    val client: LocationClient,
    private val locationManagerWrapper: LocationManagerWrapper
) : LocationSource {

    /**
     * Decides which path getCurrentLocation takes and whether flushLocations does any work.
     */
    private val usesPlayServices = client is PlayServicesLocationClient
    private val fallbackProvider by lazy { LocationManager.FUSED_PROVIDER }
    private val defaultCriteria by lazy { Criteria() }
    /**
     * A single background thread that receives the platform current-location callback on R and
     * above.
     */
    private val executor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

    /**
     * Newest fix seen so far, by time. Only updateLastLocation writes it, and it is read without
     * locking.
     */
    @Volatile
    private var lastLocation: Location? = null

    /**
     * Below S, it subscribes to passive updates and takes the newest fix in the first emitted
     * batch, or null if the flow ends empty. From S on, it asks the client for one fix with a
     * fresh cancellation token and turns a SecurityException into null.
     */
    private suspend fun getCurrentLocationCompat(priority: Int, ttl: Long?): Location? {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            PassiveUpdatesCallback(
                locationFetcher = this,
                request = PlaybackSnapshot(0L, 0f, priority, 0L, 0L, 1, ttl),
                onLocationUpdate = null
            ).callbackFlow().firstOrNull()?.let { locations ->
                locations.maxByOrNull { it.time }
            }
        } else {
            try {
                val cancellationTokenSource = CancellationTokenSource()
                val task = client.getCurrentLocation(
                    priority,
                    cancellationTokenSource.token,
                ).await(cancellationTokenSource)
                task
            } catch (_: SecurityException) {
                null
            }
        }
    }

    /**
     * Play Services clients take the LocationManager request path and other clients take the
     * compat path. Any result is offered to the cache.
     */
    suspend fun getCurrentLocation(priority: Int, ttl: Long?): Location? {
        val location =
            if (usesPlayServices) {
                requestCurrentLocation(priority)
            } else {
                getCurrentLocationCompat(priority, ttl)
            }
        updateLastLocation(listOfNotNull(location))
        return location
    }

    /**
     * Returns the first fix that is not mocked and is younger than minTime ms, checking the cache,
     * then the newest platform last-known fix, then the client's last location awaited for up to
     * minTime. With minTime 60000, a fix 30 s old is returned and a fix 90 s old falls through.
     */
    suspend fun getRecentLocation(minTime: Long): Location? {
        lastLocation
            ?.takeIf { !it.isMockLocation && System.currentTimeMillis() - it.time < minTime }
            ?.let { return it }

        val location = getLastKnownLocations().maxByOrNull { it.time }
            ?.takeIf { !it.isMockLocation && System.currentTimeMillis() - it.time < minTime }
            ?.also { updateLastLocation(listOf(it)) }
            ?: client.lastLocation.await(ttl = minTime)
                ?.takeIf { !it.isMockLocation && System.currentTimeMillis() - it.time < minTime }

        updateLastLocation(listOfNotNull(location))
        return location
    }

    /**
     * Returns null at once when there is no manager or no enabled provider matches the criteria.
     */
    private suspend fun requestCurrentLocation(priority: Int): Location? {
        val criteria = createCriteria(priority)
        val provider = locationManagerWrapper.locationManager
            ?.getBestProvider(criteria, true) ?: return null
        val deferred = CompletableDeferred<Location?>()
        // Cancelling the signal resolves the wait with null.
        val signal = CancellationSignal().apply {
            setOnCancelListener { deferred.complete(null) }
        }

        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                locationManagerWrapper.getCurrentLocation(
                    provider,
                    signal,
                    executor
                ) {
                    deferred.complete(it)
                }
            }
            else -> {
                // Below R, the first item of a provider update flow stands in for a one-shot
                // request.
                deferred::complete.invoke(
                    ProviderUpdatesCallback(
                        locationFetcher = this,
                        provider = provider,
                        minTimeMs = 0L,
                        minDistanceM = 0f,
                        onLocationUpdate = null
                    ).callbackFlow().firstOrNull()
                )
            }
        }

        return deferred.await().also { updateLastLocation(listOfNotNull(it)) }
    }

    /**
     * Takes the client's last location, if any, followed by each provider's last-known fix, with
     * no filter on age or mock status.
     */
    suspend fun getLocationsSnapshot(ttl: Long): List<Location> {
        val locations = listOf(
            client.lastLocation.await(ttl = ttl)?.let { listOf(it) } ?: listOf(),
            getLastKnownLocations()
        ).flatten()
        updateLastLocation(locations)
        return locations
    }

    /**
     * Play Services clients report success without flushing. Otherwise the flush is awaited for up
     * to ttl ms, and any failure, a timeout included, becomes a failed outcome.
     */
    suspend fun flushLocations(ttl: Long) = when {
        usesPlayServices -> Success(Unit)
        else -> runCatching {
            val task = client.flushLocations()
            withTimeout(ttl) {
                task.awaitTask()
                Unit
            }
        }.toOutcome()
    }

    /**
     * The provider set includes the fused provider and holds no duplicates. Providers that throw
     * are skipped, and a missing manager or an overall failure yields an empty list.
     */
    private fun getLastKnownLocations(): List<Location> {
        val locationManager = locationManagerWrapper.locationManager
        return runCatching {
            val locations = (locationManager?.allProviders ?: emptyList())
                .let { list -> list.toSet() + fallbackProvider }
                .mapNotNull {
                    runCatching { locationManager?.getLastKnownLocation(it) }.getOrNull()
                }
            locations
        }.getOrDefault(listOf())
    }

    private fun createCriteria(priority: Int): Criteria {
        val criteria = Criteria()
        priority.powerRequirement?.let(criteria::setPowerRequirement)
        return criteria
    }

    private val Int.powerRequirement: Int?
        get() = when (this) {
            PRIORITY_HIGH_ACCURACY -> POWER_HIGH
            PRIORITY_BALANCED_POWER_ACCURACY -> POWER_MEDIUM
            PRIORITY_LOW_POWER -> POWER_LOW
            PRIORITY_PASSIVE -> NO_REQUIREMENT
            else -> null
        }

    /**
     * With a cached time of 1000 and candidates at 900 and 1200, the cache takes the 1200 fix;
     * with only 900, it stays. An equal time or an empty list changes nothing.
     */
    private fun updateLastLocation(locations: List<Location>) {
        val newLocation = locations.maxByOrNull { it.time } ?: return
        val currentLocation = lastLocation
        if (currentLocation == null || newLocation.time > currentLocation.time) {
            lastLocation = newLocation
        }
    }

}
