package com.garlano.mytunerlib.data;

import android.location.LocationManager;
import android.os.CancellationSignal;
import android.text.Spannable;

import j$.util.function.Consumer;
import j$.util.function.Consumer$Wrapper;
import j$.util.stream.IntStream;
import j$.util.stream.IntStream$VivifiedWrapper;

import java.util.concurrent.Executor;

/**
 * Converts between j$ function and stream types and the java.util types the platform methods take
 * or return.
 */
public final class ApiConversions
{
    public static IntStream charsStream(Spannable c)
    {
        // chars() returns a java.util.stream.IntStream. The wrapper turns it into the j$ IntStream
        // the caller works with.
        return IntStream$VivifiedWrapper.convert(c.chars());
    }

    public static void getCurrentLocationCompat(LocationManager manager, String provider, CancellationSignal cancellationSignal, Executor executor, Consumer consumer)
    {
        // The platform method expects a java.util.function.Consumer, so the j$ consumer is wrapped
        // before the call.
        manager.getCurrentLocation(provider, cancellationSignal, executor, Consumer$Wrapper.convert(consumer));
    }

}
