/*
 * Binds to a service found by action and package name, and hands the binder it receives to other
 * threads through a one-slot queue. bind starts the connection; the system later calls
 * onServiceConnected, which puts the binder into binderQueue for a consumer to take. Because the
 * queue holds one element, a second connection callback blocks in put until the first binder has
 * been taken.
 */
package com.garlano.mytunerlib.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BoundServiceConnection implements ServiceConnection {
    public final Executor executor;
    public final String action;
    public final String packageName;
    public final LinkedBlockingQueue binderQueue;
    public boolean bound;


    public final boolean bind(@NotNull Context context) {
        Intent intent = (new Intent( action )).setPackage( packageName );
        // The executor overload of bindService exists only from API 29. Older releases deliver
        // callbacks on the main thread.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? BindCompat.bindService(context, intent, this, executor) : context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * The capacity of 1 set here means at most one binder waits in binderQueue at a time.
     */
    public BoundServiceConnection(@NotNull ExecutorService executor, String action, String packageName) {
        this.executor = executor;
        this.action = action;
        this.packageName = packageName;
        this.binderQueue = new LinkedBlockingQueue<>(1);
    }


    @Override
    public final void onServiceConnected(@NotNull ComponentName name, @NotNull IBinder service) {
        try {
            // put blocks while the slot is full; if the waiting thread is interrupted, the
            // InterruptedException is rethrown unchecked.
            this.binderQueue.put( service );
        } catch ( Throwable error) {
            // rethrow never returns normally; the throw keyword only satisfies the compiler's flow
            // analysis.
            throw rethrow( error );
        }
    }


    @Override
    public final void onServiceDisconnected(@Nullable ComponentName name) {
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
