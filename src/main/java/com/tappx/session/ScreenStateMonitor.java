/*
 * Tracks whether the device screen is in use and tells registered listeners when that changes.
 * USER_PRESENT (unlock) counts as on and SCREEN_OFF counts as off; applyState drops repeats and
 * notifies each live listener. Listeners are held through weak references, so cleared ones are
 * pruned whenever the list is walked. The broadcast receiver is registered when a listener is
 * added and unregistered once removeListener leaves the list empty.
 */
package com.tappx.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScreenStateMonitor {

    public interface ScreenStateListener {
        void onDeviceScreenStateChanged(boolean online);
    }

    private final BroadcastReceiver receiver;
    private final Context context;

    /**
     * -1 means no broadcast has been seen yet, 1 on, 0 off; isScreenOn treats the unknown state as
     * on.
     */
    private int state = -1;
    /**
     * Holds WeakReference entries, so the monitor does not keep listeners alive on its own.
     */
    private final List listeners = new ArrayList();
    private boolean registered = false;

    public ScreenStateMonitor(Context context) {
        this.context = context.getApplicationContext();
        this.receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                
                String action = intent.getAction();
                if (Intent.ACTION_USER_PRESENT.equals(action))
                    applyState(true);
                else if (Intent.ACTION_SCREEN_OFF.equals(action))
                    applyState(false);
                }
            };
    }

    private void unregister() {
        // The flag makes a repeated call harmless, since unregistering a receiver that is not
        // registered would throw.
        if (!registered) {
            return;
        }
        registered = false;
        context.unregisterReceiver(receiver);
    }

    private void notifyListeners() {
        synchronized (this) {
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                ScreenStateListener listener = (ScreenStateListener) ((WeakReference)iterator.next()).get();

                if (listener == null) {
                    iterator.remove();
                } else {
                    // Each listener receives the value computed from the shared state field, not
                    // the argument passed to applyState.
                    listener.onDeviceScreenStateChanged(isScreenOn());
                }
            }
        }
    }

    public boolean isScreenOn() {
        return (state != 0);
    }

    private void applyState(boolean online) {
        int onlineInt = online ? 1 : 0;
        // For example, SCREEN_OFF followed by another SCREEN_OFF notifies only once.
        if (onlineInt == state) {
            return;
        }
        state = onlineInt;
        notifyListeners();
    }

    public void removeListener(ScreenStateListener listener) {
        synchronized (this) {
            Iterator iterator = listeners.iterator();

            while (iterator.hasNext()) {
                ScreenStateListener oldListener = (ScreenStateListener)((WeakReference)iterator.next()).get();
                // Entries whose listener has been collected are dropped here as well, so the
                // emptiness check below reflects live listeners.
                if (oldListener == null || oldListener.equals(listener)) {
                    iterator.remove();
                }
            }

            if (listeners.isEmpty()) {
                unregister();
            }
        }
    }

    public void addListener(ScreenStateListener listener) {
        synchronized (this) {
            // Adding the same listener twice stores two references, and it is then notified twice
            // per change.
            listeners.add(new WeakReference(listener));
            register();
        }
    }

    private void register() {
        if (registered) {
            return;
        }

        registered = true;
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 an export flag must be passed when registering.
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }
}
