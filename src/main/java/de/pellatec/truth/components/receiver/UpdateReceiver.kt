package de.pellatec.truth.components.receiver

import A6.LocationExtras
import Nc.IterableWrapper
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Parcelable
import com.google.android.gms.location.LocationResult
import og.EmptyLists
import og.ListOps
import og.Optionals
import og.Transfers
import zf.ReceiverAction
import zf.ReceiverScopes

public class UpdateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        if (intent == null) return

        // The work is handed to a coroutine scope so onReceive returns without waiting; a null
        // context or intent drops the broadcast.
        ReceiverScopes.scope.value.letCoroutineLaunch(
            ReceiverAction(this, intent, context, null)
        )
    }

    /**
     * Returns false for any other action or when no location is found; otherwise it calls
     * onLocation once with the newest location.
     */
    public suspend fun handleLocationUpdate(
        intent: Intent,
        onLocation: suspend (Location) -> Unit,
    ): Boolean {
        if (intent.action != "gt_receiver_action") return false
        // Gathers candidates from three sources: a Play services LocationResult, the KEY_LOCATIONS
        // array on API 31 and later, and the single KEY_LOCATION_CHANGED extra.
        val locations = buildList<Parcelable?> {
            if (LocationResult.hasResult(intent)) {
                val result = LocationResult.extractResult(intent)
                Transfers.addTo(
                    if (result == null) EmptyLists.EMPTY else IterableWrapper.wrap(ListOps.fromList(result.locations)),
                    this,
                )
            }
            if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                intent.hasExtra(LocationManager.KEY_LOCATIONS)
            ) {
                val parcelables =
                    when {
                        // On API 33 and later the reads go through LocationExtras; older versions
                        // use the untyped getters.
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                            LocationExtras.readLocations(intent) as Array<Parcelable>?
                        else ->
                            intent.getParcelableArrayExtra(LocationManager.KEY_LOCATIONS) as? Array<Parcelable>
                    }
                // A missing or mistyped array adds nothing.
                addAll(parcelables ?: arrayOf<Location>())
            }
            if (intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
                Transfers.addTo(
                    Optionals.ofNullable(
                        when {
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                                LocationExtras.readLocation(intent)
                            else ->
                                intent.getParcelableExtra<Parcelable>(LocationManager.KEY_LOCATION_CHANGED)
                        }
                    ),
                    this,
                )
            }
        }
        // Every entry is cast to Location and the one with the greatest time wins; for example,
        // fixes at 1000 and 2500 ms yield the 2500 one, and an empty list returns false.
        val latestLocation = IterableWrapper.wrap(ListOps.fromCollection(locations))
            .maxByOrNull { (it as Location).time } as Location? ?: return false
        onLocation(latestLocation)
        return true
    }
}
