package com.garlano.mytunerlib.data;

import android.app.PendingIntent;
import android.location.LocationManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.garlano.mytunerlib.data.location.LocationProvider;

import j$.util.function.Consumer;

import java.util.concurrent.ExecutorService;

/**
 * LocationProvider over an optional platform LocationManager. With a null manager, every call does
 * nothing except getCurrentLocation.
 */
public final class LocationManagerWrapper implements LocationProvider {
    public final LocationManager locationManager;

    public LocationManagerWrapper(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    public final void getCurrentLocation(String str, CancellationSignal params, ExecutorService executorService, Consumer consumer) {
        LocationManager locationManager = this.locationManager;
        // Without a manager, cancelling the signal is the only way the waiting caller learns that
        // no location will arrive.
        if (locationManager == null) {
            params.cancel();
            return;
        }
        // LocationManager.getCurrentLocation exists only from API 30, so callers must be on API 30
        // or later.
        ApiConversions.getCurrentLocationCompat(locationManager, str, params, executorService, consumer);
    }

    public final void removeUpdates(PendingIntent intent) {
        LocationManager locMgr = this.locationManager;
        if (locMgr != null) {
            locMgr.removeUpdates(intent);
        }
    }

    public final void requestLocationUpdates(String str, long l, float f, PendingIntent pendingIntent) {
        LocationManager locMgr = this.locationManager;
        if (locMgr != null) {
            // Below API 26, intervals shorter than this floor are raised to it. From API 26 on,
            // the requested interval is passed through unchanged.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O && l < 3833576L) {
                l = 3833576L;
            }
            locMgr.requestLocationUpdates(str, l, f, pendingIntent);
        }
    }
}
