/*
 * Started service that runs SDK tasks described by its intent extras. onStartCommand initializes
 * the shared container, reads the EXECUTION_TYPE name and passes it, with an extras callback, to
 * the container's ServiceTaskHandler, creating that handler on first use. onBind only inspects
 * BINDER_TYPE and prepares the shared BinderProvider; it returns null on every path. onDestroy
 * empties the container's pending queue.
 */
package com.cyleren.sdk.data.task;

import tasks.TaskHandler;

import execution.ExtrasCallback;
import execution.ServiceTaskHandler;

import android.app.Service;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.IBinder;

import com.cyleren.AppHolder;
import com.cyleren.BinderProvider;
import com.cyleren.BinderType;
import com.cyleren.BundleUtil;
import com.cyleren.PendingQueue;
import com.cyleren.ServiceContainer;
import com.cyleren.TaskType;

public final class TaskSdkService extends Service {
    public static final int DEFAULT_CODE;

    @Override
    public IBinder onBind(Intent intent) {
        BaseBundle extras = intent.getExtras();
        String binderTypeName;
        BinderType binderType;
        if (extras != null && (binderTypeName = extras.getString("BINDER_TYPE")) != null) {
            binderType = BinderType.valueOf(binderTypeName);
        } else {
            binderType = null;
        }

        if (binderType == null) {
            return null;
        }

        // Any Throwable from constructing the provider is swallowed, so binding does not throw
        // from here.
        try {
            if (AppHolder.binderProvider == null) {
                AppHolder.binderProvider = new BinderProvider();
            }
        } catch (Throwable e) {
        }

        return null;
    }

    @Override
    public void onDestroy() {
        ServiceContainer container = AppHolder.container;
        // The queue is created if absent just so its items can be cleared; pending entries do not
        // outlive the service.
        if (container.pendingQueue == null) {
            container.pendingQueue = new PendingQueue(0);
        }
        PendingQueue queue = container.pendingQueue;
        (queue == null ? null : queue).items.clear();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        ServiceContainer container = AppHolder.container;
        container.initialize(this.getApplication());
        if (intent != null) {
            try {
                Bundle data = intent.getExtras();

                if (data != null) {
                    // A BadParcelableException raised while reading the extras lands in the catch
                    // below and ends in the same START_NOT_STICKY result as missing extras.
                    BundleUtil.unparcel(data);
                    String key = data.getString("EXECUTION_TYPE");
                    final TaskType type = key != null ? TaskType.valueOf(key) : null;

                    ExtrasCallback callback = new ExtrasCallback(data, 1);
                    if (container.serviceTaskHandler == null) {
                        container.serviceTaskHandler = new ServiceTaskHandler(container, 2);
                    }

                    TaskHandler runnable = container.serviceTaskHandler;
                    if (runnable == null) {
                        runnable = null;
                    }

                    runnable.execute(type, callback);
                    // 1 is START_STICKY, so the system may restart the service later, and a
                    // restart arrives here with a null intent.
                    return 1;
                }
            } catch (BadParcelableException e) {
            }
        }

        // 2 is START_NOT_STICKY. It is returned for a null intent, an intent without extras or
        // unparcelable extras, so the system does not restart the service for these.
        return 2;
    }


    static {
        DEFAULT_CODE = 0;
    }
}
