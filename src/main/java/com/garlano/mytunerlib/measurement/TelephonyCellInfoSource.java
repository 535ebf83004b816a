/*
 * Wraps the Android TelephonyManager to read the current cell list, request asynchronous cell-info
 * updates, and register or unregister telephony callbacks. The constructor resolves the manager
 * once from the application context. If that lookup throws or returns some other type, the field
 * stays null, and every method then does nothing or returns an empty list. The two cell-info
 * methods first check the fine location permission through PermissionChecker and return early
 * without it. The callback methods skip that check.
 */
package com.garlano.mytunerlib.measurement;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.garlano.mytunerlib.measurement.flows.events.CallbackWrapper;
import com.garlano.mytunerlib.core.TelephonySource;
import com.garlano.mytunerlib.telemetry.cell.CellInfoResultHandler;
import com.garlano.mytunerlib.common.system.permission.PermissionChecker;

import java.util.List;
import java.util.concurrent.ExecutorService;

import kotlin.Result;
import kotlin.collections.CollectionsKt___CollectionsKt;
import kotlin.collections.EmptyList;

public final class TelephonyCellInfoSource implements TelephonySource {
    

    /**
     * Kept so each cell-info call can re-check the permission; the constructor also uses it to
     * reach the application context.
     */
    public final Context context;
    

    /**
     * Null when the service could not be resolved; every method tests for this before use.
     */
    public final TelephonyManager telephonyManager;

    /**
     * Results arrive later on the given executor through the handler. When the permission is
     * missing or the manager is null, nothing is requested and the handler is never called.
     */
    public final void requestCellInfoUpdate(ExecutorService executorService, CellInfoResultHandler cellInfoResultHandler) {
        if (!PermissionChecker.hasPermission(this.context, "android.permission.ACCESS_FINE_LOCATION"))
            return;
        if (this.telephonyManager != null)
            this.telephonyManager.requestCellInfoUpdate(executorService, cellInfoResultHandler);
    }

    /**
     * Never returns null: a missing permission, a null manager or a null platform result all give
     * EmptyList. Null entries are dropped, so [a, null, b] comes back as [a, b].
     */
    public final List<CellInfo> getCellInfos() {
        if (!PermissionChecker.hasPermission(this.context, "android.permission.ACCESS_FINE_LOCATION"))
            return EmptyList.INSTANCE;
        List<CellInfo> called;
        if (this.telephonyManager != null) {
            called = this.telephonyManager.getAllCellInfo();
            if (called != null) {
                called = CollectionsKt___CollectionsKt.filterNotNull(called);
                return called != null ? called : EmptyList.INSTANCE;
            }
        }
        return EmptyList.INSTANCE;
    }

    /**
     * Unlike the cell-info methods, this does not check permissions. Pass the same wrapper
     * instance to unregisterCallback to stop delivery.
     */
    public final void registerCallback(ExecutorService executorService, CallbackWrapper callbackWrapper) {
        if (this.telephonyManager != null)
            this.telephonyManager.registerTelephonyCallback(executorService,callbackWrapper);
    }

    public final void unregisterCallback(CallbackWrapper callbackWrapper) {
        if (this.telephonyManager != null)
            this.telephonyManager.unregisterTelephonyCallback(callbackWrapper);
    }

    public TelephonyCellInfoSource(Context context) {
        super();
        Object obj;
        this.context = context;
        // Any failure while resolving the service leaves the manager null
        try {
            obj = this.context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // A service object of an unexpected type becomes null here rather than failing on the
            // cast.
            obj = (TelephonyManager) (obj instanceof TelephonyManager ? obj : null);
        } catch (Throwable th) {
            obj = new Result.Failure(th);
        }
        // Maps the Failure marker to null, so the constructor itself never throws because of the
        // lookup.
        this.telephonyManager = (TelephonyManager) (obj instanceof Result.Failure ? null : obj);
    }

}
