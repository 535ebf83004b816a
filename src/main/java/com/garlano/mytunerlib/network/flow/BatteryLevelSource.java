package com.garlano.mytunerlib.network.flow;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.garlano.mytunerlib.data.local.db.entity.HomeScreenEntity;
import com.garlano.mytunerlib.util.DateFormatter;
import com.garlano.mytunerlib.s.DefaultSource;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result;
import kotlin.ResultKt;

/**
 * Reads the current battery percentage and wraps it in a HomeScreenEntity. The BatteryManager is
 * looked up lazily, on first use.
 */
public final class BatteryLevelSource {
    public final Context context;
    public final Lazy batteryManagerLazy;

    public BatteryLevelSource(Context context) {
        this.context = context;
        this.batteryManagerLazy = LazyKt.lazy(new BatteryManagerInitializer(this));
    }

    /**
     * Tries the BatteryManager capacity property first, then the sticky broadcast. Any throwable
     * in either step is swallowed and treated as "no value"; returns null when neither step yields
     * a level.
     */
    public final HomeScreenEntity createBatteryEvent() {
        DefaultSource source = DefaultSource.DEFAULT;
        Object tempRet = null;
        try {
            BatteryManager batteryManager = (BatteryManager) batteryManagerLazy.getValue();
            if (batteryManager != null) {
                int capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                // Integer.MIN_VALUE means the property is unsupported; leave the value unset.
                tempRet = capacity != Integer.MIN_VALUE ? Integer.valueOf(capacity) : null;
            }
        } catch (Throwable th) {
            tempRet = ResultKt.createFailure(th);
        }
        // A failed read becomes null so that the broadcast fallback runs.
        if (tempRet instanceof Result.Failure) {
            tempRet = null;
        }
        Integer batteryLevel = (Integer) tempRet;
        if (batteryLevel == null) {
            // Fall back to the sticky battery-changed broadcast
            Object tempRet2 = null;
            try {
                IntentFilter ifilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
                Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);
                if (batteryStatus != null) {
                    // Scales level to a percentage of scale and rounds it, e.g. level 45 of scale
                    // 50 gives 0.9 * 100 = 90. Missing extras read as Integer.MIN_VALUE.
                    tempRet2 = Integer.valueOf((int) Math.rint((float) batteryStatus.getIntExtra("level", Integer.MIN_VALUE) / batteryStatus.getIntExtra("scale", Integer.MIN_VALUE) * 100.0f));
                }
            } catch (Throwable th) {
                tempRet2 = ResultKt.createFailure(th);
            }
            if (tempRet2 instanceof Result.Failure) {
                tempRet2 = null;
            }
            Integer calculated = (Integer) tempRet2;
            // Only a non-negative result is used; anything else leaves the level null.
            if (calculated != null && calculated.intValue() != Integer.MIN_VALUE && calculated.intValue() >= 0) {
                batteryLevel = calculated;
            } else {
                batteryLevel = null;
            }
        }
        if (batteryLevel != null) {
            int level = batteryLevel.intValue();
            long now = System.currentTimeMillis();
            // The id is 0 and both timestamps hold the same instant.
            return new HomeScreenEntity(0L, level, "play_date", now, now, DateFormatter.format(now), false, source);
        } else {
            return null;
        }
    }
}
