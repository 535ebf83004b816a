package com.garlano.mytunerlib.telemetry.cell;

import android.telephony.TelephonyManager;

import java.util.List;

import kotlin.collections.EmptyList;

import kotlinx.coroutines.CompletableDeferred;

/**
 * Turns the callback into a CompletableDeferred result. Only the first completion takes effect,
 * and an error reaches the waiter as an empty list rather than an exception.
 */
public final class CellInfoResultHandler extends TelephonyManager.CellInfoCallback {
    public final CompletableDeferred completer;

    public CellInfoResultHandler(CompletableDeferred completer) {
        this.completer = completer;
    }

    public void onCellInfo(List cellInfo) {
        completer.complete(cellInfo);
    }

    public void onError(int errorCode, Throwable detail) {
        completer.complete(EmptyList.INSTANCE);
    }
}
