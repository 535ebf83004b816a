package com.garlano.mytunerlib.data;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;

import com.garlano.mytunerlib.data.location.request.PlaybackSnapshot;
import com.garlano.mytunerlib.data.location.LocationUpdateCallback;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.Result;
import kotlin.SynchronizedLazyImpl;
import kotlin.collections.EmptyMap;
import kotlin.collections.MapsKt___MapsJvmKt;

/**
 * Calls the location client's methods by reflection, looking them up by name.
 */
public final class LocationClient implements LocationClientApi {
    /**
     * Holds the context and the string source used to build the reflective client calls.
     */
    public final Context context;

    public final LocalizedStrings localizedStrings;

    public final Lazy client;

    public final Lazy clientClass;

    public LocationClient(Context context, LocalizedStrings localizedStrings) {
        super();
        this.context = context;
        this.localizedStrings = localizedStrings;
        ClientInitializer clientInitializer = new ClientInitializer(this);
        // SynchronizedLazyImpl resolves the client and its class once, on first use, and shares
        // them across threads.
        this.client = new SynchronizedLazyImpl<>(clientInitializer);
        ClientClassInitializer clientClassInitializer = new ClientClassInitializer(this);
        this.clientClass = new SynchronizedLazyImpl<>(clientClassInitializer);
    }

    @Override
    public final Task removeCallbackUpdates(LocationUpdateCallback callback) {
        String key = (String) localizedStrings.removeUpdatesName.getValue();
        // Uses the same method name as removeLocationUpdates. The LocationCallback parameter type
        // selects this overload.
        return invokeClient(key, Collections.singletonMap(callback, LocationCallback.class));
    }

    @Override
    public final Task flushLocations() {
        String key = (String) localizedStrings.flushLocationsName.getValue();
        return invokeClient(key, EmptyMap.INSTANCE);
    }

    @Override
    public final Task getCurrentLocation(int i, CancellationToken cancellationToken) {
        String key = (String) localizedStrings.currentLocationName.getValue();
        Pair[] pairs = new Pair[2];
        Integer integer = Integer.valueOf(i);
        // The argument is boxed, but the type is int.class, so the lookup matches a primitive int
        // parameter. Reflection unboxes the value on invoke.
        Class callback = int.class;
        pairs[0] = new Pair(integer, callback);
        pairs[1] = new Pair(cancellationToken, CancellationToken.class);
        return invokeClient(key, MapsKt___MapsJvmKt.mapOf(pairs));
    }

    @Override
    public final Task getLastLocation() {
        String string = (String) localizedStrings.lastLocationName.getValue();
        return invokeClient(string, EmptyMap.INSTANCE);
    }

    // The map's keys are the arguments and its values the parameter types of the method.
    public final Task invokeClient(String str, Map map) {
        try {
            Object returned;
            if (map.isEmpty()) {
                // getDeclaredMethod only finds methods declared on that class itself, not
                // inherited ones.
                returned = ((Class) clientClass.getValue()).getDeclaredMethod(str).invoke(client.getValue());
            } else {
                // Types and arguments are read from the same map, so their orders match. mapOf and
                // singletonMap keep the insertion order.
                Class[] types = (Class[]) map.values().toArray(new Class[0]);
                Object[] arguments = map.keySet().toArray(new Object[0]);
                returned = ((Class) clientClass.getValue()).getDeclaredMethod(str, Arrays.copyOf(types, types.length))
                        .invoke(client.getValue(), Arrays.copyOf(arguments, arguments.length));
            }
            Object result;
            try {
                // A return value that is not a Task gives null, and the caller receives null.
                if (returned instanceof Task) {
                    result = (Task) returned;
                } else {
                    result = null;
                }
            } catch (Throwable e) {
                result = new Result.Failure(e);
            }
            Throwable throwable = Result.exceptionOrNull_impl(result);
            return (Task) (throwable != null ? Tasks.forException(new Exception(throwable)) : result);
        } catch (Throwable thrown) {
            // Reflection errors are rethrown as they are, including checked ones and
            // InvocationTargetException, without being declared.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Task removeLocationUpdates(PendingIntent pendingIntent) {
        String key = (String) localizedStrings.removeUpdatesName.getValue();
        Class callback = PendingIntent.class;
        Map singletonMap = Collections.singletonMap(pendingIntent, callback);
        return invokeClient(key, singletonMap);
    }

    @Override
    public final Task requestLocationUpdates(PlaybackSnapshot playbackSnapshot, PendingIntent pendingIntent) {
        String key = (String) localizedStrings.requestUpdatesName.getValue();
        Pair[] pairs = new Pair[2];
        // PlaybackSnapshot fields map as follows: startTime is the interval, speed the smallest
        // displacement, count the priority, endTime the fastest interval and offset the max wait.
        // Keep this in step with requestLocationUpdatesWithLooper.
        LocationRequest locationRequest = LocationRequest.create()
            .setInterval(playbackSnapshot.startTime)
            .setSmallestDisplacement(playbackSnapshot.speed)
            .setPriority(playbackSnapshot.count)
            .setFastestInterval(playbackSnapshot.endTime)
            .setMaxWaitTime(playbackSnapshot.offset);
        // Expiration and update count are set only when the snapshot provides them. Otherwise the
        // LocationRequest defaults stay.
        Number bitrate = playbackSnapshot.bitrate;
        if(bitrate != null) {
            long value = bitrate.longValue();
            locationRequest.setExpirationDuration(value);
        }
        Number rating = playbackSnapshot.rating;
        if(rating != null) {
            int value2 = rating.intValue();
            locationRequest.setNumUpdates(value2);
        }
        pairs[0] = new Pair(locationRequest, LocationRequest.class);
        Class callback = PendingIntent.class;
        pairs[1] = new Pair(pendingIntent, callback);
        Map mapOf = MapsKt___MapsJvmKt.mapOf(pairs);
        return invokeClient(key, mapOf);
    }

    @Override
    public final Task requestLocationUpdatesWithLooper(PlaybackSnapshot playbackSnapshot, LocationUpdateCallback callback, Looper looper) {
        String key = (String) localizedStrings.requestUpdatesName.getValue();
        Pair[] pairs = new Pair[3];
        // Built the same way as in requestLocationUpdates. Change both together.
        LocationRequest locationRequest = LocationRequest.create()
            .setInterval(playbackSnapshot.startTime)
            .setSmallestDisplacement(playbackSnapshot.speed)
            .setPriority(playbackSnapshot.count)
            .setFastestInterval(playbackSnapshot.endTime)
            .setMaxWaitTime(playbackSnapshot.offset);
        Number bitrate = playbackSnapshot.bitrate;
        if(bitrate != null) {
            long value = bitrate.longValue();
            locationRequest.setExpirationDuration(value);
        }
        Number rating = playbackSnapshot.rating;
        if(rating != null) {
            int value2 = rating.intValue();
            locationRequest.setNumUpdates(value2);
        }
        pairs[0] = new Pair(locationRequest, LocationRequest.class);
        pairs[1] = new Pair(callback, LocationCallback.class);
        Class looperClass = Looper.class;
        pairs[2] = new Pair(looper, looperClass);
        Map mapOf = MapsKt___MapsJvmKt.mapOf(pairs);
        return invokeClient(key, mapOf);
    }

    /**
     * The generic cast lets checked throwables pass without being declared. The return type only
     * lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
