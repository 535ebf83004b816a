/*
 * Receives location broadcasts and publishes the newest location to LocationUpdates.latest.
 * onReceive drops null inputs and hands the intent to handleLocationUpdate on a shared background
 * scope. handleLocationUpdate gathers Location objects from up to three sources in the intent,
 * picks the one with the latest time and passes it to the callback.
 */
package de.pellatec.truth.components.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Parcelable
import com.google.android.gms.location.LocationResult
import de.pellatec.truth.LocationUpdates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Created on first use and shared by every receiver instance; SupervisorJob keeps one failed
 * launch from cancelling the others.
 */
private val scope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.Default) }

public class UpdateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        if (intent == null) return

        // launch returns at once, so onReceive finishes before the location is handled.
        scope.launch {
            handleLocationUpdate(intent) { LocationUpdates.latest.value = it }
        }
    }

    public suspend fun handleLocationUpdate(
        intent: Intent,
        onLocation: suspend (Location) -> Unit,
    ): Boolean {
        // Returns false, without calling onLocation, for any other action.
        if (intent.action != "gt_receiver_action") return false
        // Fused results, the batched KEY_LOCATIONS array (API 31 and up) and the single
        // KEY_LOCATION_CHANGED extra are merged into one list. The same fix may therefore appear
        // more than once.
        val locations = buildList<Parcelable?> {
            if (LocationResult.hasResult(intent)) {
                val result = LocationResult.extractResult(intent)
                addAll(if (result == null) emptyList() else result.locations)
            }
            if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                intent.hasExtra(LocationManager.KEY_LOCATIONS)
            ) {
                val parcelables =
                    when {
                        // On API 33 and later the reads are typed; older versions use the untyped
                        // getters.
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                            intent.getParcelableArrayExtra(LocationManager.KEY_LOCATIONS, Location::class.java) as Array<Parcelable>?
                        else ->
                            intent.getParcelableArrayExtra(LocationManager.KEY_LOCATIONS) as? Array<Parcelable>
                    }
                addAll(parcelables ?: arrayOf<Location>())
            }
            if (intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
                addAll(
                    listOfNotNull(
                        when {
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                                intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED, Location::class.java)
                            else ->
                                intent.getParcelableExtra<Parcelable>(LocationManager.KEY_LOCATION_CHANGED)
                        }
                    ),
                )
            }
        }
        // Example: locations with times 1000 and 2500 yield the 2500 one; an empty list makes the
        // method return false without calling onLocation.
        val latestLocation = locations
            .maxByOrNull { (it as Location).time } as Location? ?: return false
        onLocation(latestLocation)
        return true
    }
}
