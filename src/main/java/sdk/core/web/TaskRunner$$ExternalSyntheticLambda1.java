/*
 * Groups stateless callbacks behind one class: a media3 event for media item transitions, a query
 * over an SQLite event store, a Facebook callback that turns on event deactivation, a Firebase
 * version extractor for the target SDK, a report handler and a TaskRunner time converter. A static
 * helper also fills a map with four integer entries.
 */
package sdk.core.web;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;

import androidx.media3.common.MediaItem;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.applovin.exoplayer2.ac$$ExternalSyntheticLambda0;
import com.facebook.appevents.eventdeactivation.EventDeactivationManager;
import com.facebook.internal.FeatureManager;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;
import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.util.HashMap;
import java.util.List;

public final /* synthetic */ class TaskRunner$$ExternalSyntheticLambda1 implements ListenerSet.Event, FeatureManager.Callback, SQLiteEventStore.Function, LibraryVersionComponent.VersionExtractor, ReportHandler, TaskRunner.TimeConverter {
    public TaskRunner$$ExternalSyntheticLambda1() {
    }

    /**
     * The constructor arguments are dropped, so invoke() can only call the no-argument
     * onMediaItemTransition.
     */
    public TaskRunner$$ExternalSyntheticLambda1(AnalyticsListener.EventTime eventTime, MediaItem mediaItem, int i) {
    }

    @Override
    public final void invoke(Object listener) {
        ((AnalyticsListener) listener).onMediaItemTransition();
    }

    /**
     * Expects an SQLiteDatabase; the join returns each transport context that has at least one
     * event, once per context thanks to distinct, and the supplied row mapper turns the cursor
     * into a list; the empty argument array matches a query with no placeholders.
     */
    @Override
    public final Object apply(Object input) {
        SQLiteDatabase database = (SQLiteDatabase) input;
        Encoding encoding = SQLiteEventStore.PROTOBUF_ENCODING;
        return (List) SQLiteEventStore.tryWithCursor(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), new ac$$ExternalSyntheticLambda0());
    }

    /**
     * The enabled flag is set before initialize() runs; a throwable from either goes to
     * CrashShieldHandler, and the block is skipped when disabled or when EventDeactivationManager
     * is flagged as crashing.
     */
    @Override
    public final void onCompleted(boolean enabled) {
        if (enabled) {
            EventDeactivationManager eventDeactivationManager = EventDeactivationManager.INSTANCE;
            if (!CrashShieldHandler.isObjectCrashing(EventDeactivationManager.class)) {
                try {
                    EventDeactivationManager.enabled = true;
                    EventDeactivationManager.INSTANCE.initialize();
                } catch (Throwable throwable) {
                    CrashShieldHandler.handleThrowable(EventDeactivationManager.class, throwable);
                }
            }
        }
    }

    @Override
    public final String extract(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // For example, an app targeting SDK 33 yields "33", and a null ApplicationInfo yields an
        // empty string.
        return applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : "";
    }

    @Override
    public final long convert(long value) {
        return TaskRunner.convert(value);
    }

    /**
     * The value is cast to ReportResult and handed with the callback and name to
     * NativeAdReporter's success handler.
     */
    @Override
    public final void onReport(EventCallback eventCallback, String name, Object value) {
        NativeAdReporter.onSuccessCallback(eventCallback, name, (ReportResult) value);
    }

    /**
     * Each value comes before its key in the argument list and is boxed into the map under that
     * key; a repeated key keeps the later value.
     */
    public static void putIntEntries(int firstValue, HashMap map, String firstKey, int secondValue, String secondKey, int thirdValue, String thirdKey, int fourthValue, String fourthKey) {
        map.put(firstKey, firstValue);
        map.put(secondKey, secondValue);
        map.put(thirdKey, thirdValue);
        map.put(fourthKey, fourthValue);
    }
}
