/*
 * Static helpers that read a BluetoothDevice's name, type and address, and pull the device out of
 * an Intent. Each one turns any thrown Throwable into a null result instead of letting it
 * propagate. Name and type are read only when permissionCheck reports true, while the address and
 * Intent lookups skip that check. Each method keeps either the value or a Result.Failure in one
 * Object and returns null when it holds the failure.
 */
package com.garlano.mytunerlib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;

import kotlin.Lazy;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.SynchronizedLazyImpl;

public abstract class BluetoothDevices {
    public static final Lazy lazyBluetoothPermission;
    public static final BluetoothPermissionCheck permissionCheck;

    static {
        BluetoothPermissionLoader loader = BluetoothPermissionLoader.instance;
        // SynchronizedLazyImpl with a null lock synchronizes on itself, so the loader runs at most
        // once, on the first read of the lazy value, even across threads.
        lazyBluetoothPermission = new SynchronizedLazyImpl<>(loader, null);
        permissionCheck = BluetoothPermissionCheck.instance;
    }

    public static final String getDeviceName(final BluetoothDevice bluetoothDevice) {
        Object result;
        try {
            // A false permission answer gives null, the same as a failure, so callers cannot tell
            // denial from an error. An answer that is not a Boolean fails the cast and is caught.
            if (((Boolean) permissionCheck.invoke()).booleanValue()) {
                result = bluetoothDevice.getName();
            } else {
                result = null;
            }
        } catch (Throwable e) {
            result = new Result.Failure(e);
        }
        return result instanceof Result.Failure ? null : (String) result;
    }

    public static final Integer getDeviceType(final BluetoothDevice bluetoothDevice) {
        Object result;
        try {
            if (((Boolean) permissionCheck.invoke()).booleanValue()) {
                result = bluetoothDevice.getType();
            } else {
                result = null;
            }
        } catch (Throwable e) {
            result = new Result.Failure(e);
        }
        return result instanceof Result.Failure ? null : (Integer) result;
    }

    public static final String getDeviceAddress(final BluetoothDevice bluetoothDevice) {
        Object result;
        try {
            result = bluetoothDevice.getAddress();
        } catch (Throwable e) {
            result = new Result.Failure(e);
        }
        return result instanceof Result.Failure ? null : (String) result;
    }

    public static final BluetoothDevice getDeviceFromIntent(final Intent sIntent) {
        Object result;
        try {
            // Android 13 and later use the typed getParcelableExtra overload, and older releases
            // use the untyped one. An Intent without the extra yields null either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result = (BluetoothDevice) sIntent.getParcelableExtra(
                        BluetoothDevice.EXTRA_DEVICE,
                        BluetoothDevice.class
                );
            } else {
                result = (BluetoothDevice) sIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            }
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        return result instanceof Result.Failure ? null : (BluetoothDevice) result;
    }
}
