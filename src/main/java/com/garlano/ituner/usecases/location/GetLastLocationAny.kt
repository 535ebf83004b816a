/*
 * Returns the newest cached fix among the enabled location providers. It returns null when neither
 * fine nor coarse location is granted or no provider has a fix, and it never requests a new
 * location.
 */
package com.garlano.ituner.usecases.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.garlano.ituner.MyApplication

/** The newest last-known location of any enabled provider; null without a location permission. */
object GetLastLocationAny {

    @SuppressLint("MissingPermission")
    operator fun invoke(context: Context = MyApplication.instance): Location? {
        val permissions = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Either permission is enough; the MissingPermission lint warning is suppressed because
        // this check guards the calls.
        if (permissions.none { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) return null
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Providers with no cached fix are skipped, and the fix with the latest time in
        // milliseconds is returned.
        return manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    }
}
