/*
 * Sends typed analytics events through RequestDispatcher, subject to sampling rates read from the
 * SDK configuration. reportEvent fills the EventData with name, type and optional value, then
 * dispatches a ReportRequest. The callback, an EventReporterCallbacks holding the store key,
 * routes the result back to onSendResult. saveLastValue rotates a LocalStore entry into "_last"
 * keys after a successful send, or immediately when sampling drops the event. The report overloads
 * pass a null store key, so they never touch LocalStore.
 */
package sdk.core.web;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public class EventReporter {

    /**
     * Uses the action's enum name as the event name and a fresh EventData with an empty string and
     * null.
     */
    public static void report(@NonNull EventType action, @Nullable String value) {
        reportEvent(null, action, action.name(), value, new EventData("", null));
    }

    public static void report(@NonNull EventType action, @Nullable String value, @NonNull EventData meta) {
        reportEvent(null, action, action.name(), value, meta);
    }

    public static void report(@NonNull EventType action, @NonNull String event, @Nullable String value) {
        reportEvent(null, action, event, value, new EventData("", null));
    }

    public static void report(@NonNull EventType action, @NonNull String event, @Nullable String value, @NonNull EventData meta) {
        reportEvent(null, action, event, value, meta);
    }

    /**
     * Mutates the caller's meta in place, so an EventData passed to the meta overloads carries the
     * event name, type and value afterwards.
     */
    public static void reportEvent(@Nullable String storeKey, @NonNull EventType action, @NonNull String event, @Nullable String value, @NonNull EventData meta) {
        if (EventReporter.isRateEnabled(action)) {
            meta.setEventName(event);
            meta.setEventType(action);
            // An empty or null value leaves any value already set in meta untouched.
            if (!TextUtils.isEmpty(value)) {
                meta.setValue(value);
            }
            ReportRequest request = new ReportRequest(meta, ReportResponse.class, new EventReporterCallbacks(storeKey));
            RequestDispatcher.getInstance().dispatch(request);
        } else {
            // A sampled-out event still rotates the stored value, as if the event had been sent.
            EventReporter.saveLastValue(storeKey);
        }
    }

    /**
     * Only a SUCCESS result with a non-empty key rotates the stored value; request and data are
     * ignored.
     */
    public static void onSendResult(String storeKey, RequestResult result, String request, ReportResponse data){
        if (result == RequestResult.SUCCESS && !TextUtils.isEmpty(storeKey)) {
            saveLastValue(storeKey);
        }
    }

    // Reports always when no rates are configured; otherwise samples by the per-event or default rate
    public static boolean isRateEnabled(@NonNull EventType action) {
        JSONObject rates = SdkConfig.INSTANCE.getConfiguration().getJsonObject("rates");
        if (rates.length() < 1) return true;
        // The action's lowercase name is looked up first, with "default" and then 1.0 as
        // fallbacks. For example, with rates {"default":0.25} and action CLICK, "click" is
        // missing, so 0.25 goes to passesRate.
        return ClassChecker.passesRate(Double.valueOf(rates.optDouble(action.name().toLowerCase(), rates.optDouble("default", 1.0))));
    }

    public static void saveLastValue(@Nullable String storeKey) {
        if (!TextUtils.isEmpty(storeKey)) {
            // For key "k", copies the current "k" value (or "") to "k_last", stores the current
            // time in milliseconds under "k_last_time", then deletes "k".
            LocalStore.getInstance().putString(storeKey + "_last", LocalStore.getInstance().getString(storeKey, ""));
            LocalStore.getInstance().putLong(storeKey + "_last_time", System.currentTimeMillis());
            LocalStore.getInstance().remove(storeKey);
        }
    }
}
