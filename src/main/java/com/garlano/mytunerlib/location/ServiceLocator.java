/*
 * Holds one `RequestChannel` that `DeferredPairFactory` builds under a lock on the first
 * `getService` call and reuses afterwards.
 */
package com.garlano.mytunerlib.location;

import com.garlano.mytunerlib.data.RequestChannel;

import kotlin.Lazy;
import kotlin.SynchronizedLazyImpl;

public abstract class ServiceLocator {

    public static final Lazy serviceLazy = new SynchronizedLazyImpl<>(DeferredPairFactory.instance);

    public static final RequestChannel getService() {
        return (RequestChannel) serviceLazy.getValue();
    }
}
