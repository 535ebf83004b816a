/*
 * Registers a PhoneStateListener with the TelephonyManager for a set of events chosen by platform
 * level, SDK settings and granted permissions, and forwards TelephonyEvents onto an executor. The
 * listener object comes lazily from PhoneStateListenerFactory, built with this instance and
 * resolved through phoneStateListener in both startListening and stopListening. A null
 * TelephonyManager makes both of those calls no-ops.
 */
package com.cyleren.sdk.data.telephony;

import device.DeviceCapabilities;

import runnables.EventRunnable;

import events.TelephonyEvent;

import permissions.PermissionChecker;

import listeners.PhoneStateListenerFactory;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.cyleren.BasePhoneStateListener;
import com.cyleren.SdkSettings;
import com.cyleren.TelephonyCellInfoRepository;

import java.util.concurrent.Executor;

import lazy.LazyValue;

public final class TelephonyPhoneStateListener extends BasePhoneStateListener {
    public final TelephonyManager telephonyManager;
    public final DeviceCapabilities capabilities;
    public final PermissionChecker permissionChecker;
    public final SdkSettings settings;
    public final Executor executor;
    public final LazyValue phoneStateListener;

    public TelephonyPhoneStateListener(final TelephonyManager telephonyManager, DeviceCapabilities diagnosticsRepository,
                                       PermissionChecker permissionChecker, final TelephonyCellInfoRepository telephonyCellInfoRepository,
                                       SdkSettings sdkSettings, final Executor executor) {
        this.telephonyManager = telephonyManager;
        this.capabilities = diagnosticsRepository;
        this.permissionChecker = permissionChecker;
        this.settings = sdkSettings;
        this.executor = executor;
        this.phoneStateListener = new LazyValue(new PhoneStateListenerFactory(this, 2));
    }

    @Override
    public final void startListening() {
        DeviceCapabilities it = this.capabilities;
        // Starts with the full mask 1048833 and drops to 257 in these cases. On S and later, only
        // when displayInfoAllowed is false and READ_PHONE_STATE is missing. On R, when
        // READ_PHONE_STATE is missing. On older levels, unless sdkInt is 28 or 29. For example,
        // sdkInt 26 gives 257 and sdkInt 29 keeps 1048833.
        int events = 1048833;
        if (it.isAtLeastS()) {
            if (!this.settings.displayInfoAllowed && !this.permissionChecker.hasPermission("android.permission.READ_PHONE_STATE"))
                events = 257;
        } else if (it.isAtLeastR()) {
            if (!this.permissionChecker.hasPermission("android.permission.READ_PHONE_STATE"))
                events = 257;
        } else {
            int sdkInt = it.sdkInt;
            if (28 > sdkInt || sdkInt >= 30)
                events = 257;
        }

        if (this.permissionChecker.hasPermission("android.permission.ACCESS_FINE_LOCATION"))
            this.permissionChecker.hasPermission("android.permission.READ_PHONE_STATE");

        if (this.telephonyManager != null) {
            this.telephonyManager.listen(
                (PhoneStateListener) this.phoneStateListener.getValue(),
                events
            );
        }
    }

    @Override
    public final void stopListening() {
        // Listening with LISTEN_NONE unregisters the listener from all events.
        if (this.telephonyManager != null) {
            this.telephonyManager.listen(
                (PhoneStateListener) this.phoneStateListener.getValue(),
                PhoneStateListener.LISTEN_NONE
            );
        }
    }

    public final void dispatchEvent(TelephonyEvent event) {
        // Any Throwable from handing the runnable to the executor, such as a rejection, is
        // dropped, so callers never see it.
        try {
            this.executor.execute(new EventRunnable(event, 2));
        } catch (Throwable e) {
        }
    }
}
