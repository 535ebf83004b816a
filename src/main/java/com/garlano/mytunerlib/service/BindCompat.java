package com.garlano.mytunerlib.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Binds to a service through the Context.bindService overload that takes an Executor, so
 * connection callbacks run on that executor.
 */
public final class BindCompat {
    public static boolean bindService(@NotNull Context context, @NotNull Intent intent, @NotNull ServiceConnection connection, @NotNull Executor executorService) {
        // The flag 1 is the value of Context.BIND_AUTO_CREATE, matching the flag the pre-API-29
        // branch passes by name.
        return context.bindService(intent, 1, executorService, connection);
    }
}
