/*
 * Keeps two process-wide TaskScope values, each created on first access by its own initializer and
 * guarded by SynchronizedLazyImpl against double creation across threads. getScope uses
 * SchedulerProvider.INSTANCE and getService uses ScopeFactory.INSTANCE, so the two calls can
 * return different TaskScope objects.
 */
package com.garlano.mytunerlib.service;

import com.garlano.mytunerlib.service.core.urls.segments.TaskScope;

import kotlin.Lazy;
import kotlin.SynchronizedLazyImpl;

import org.jetbrains.annotations.NotNull;

public abstract class ServiceHolders {
    public static final Lazy scopeLazy;
    public static final Lazy serviceLazy;

    static {
        SchedulerProvider scopeInitializer = SchedulerProvider.INSTANCE;
        scopeLazy = new SynchronizedLazyImpl<>(scopeInitializer);
        ScopeFactory serviceInitializer = ScopeFactory.INSTANCE;
        serviceLazy = new SynchronizedLazyImpl<>(serviceInitializer);
    }


    @NotNull
    public static final TaskScope getService() { return (TaskScope) serviceLazy.getValue (); }


    @NotNull
    public static final TaskScope getScope() {
        return (TaskScope) scopeLazy.getValue ();
    }


}
