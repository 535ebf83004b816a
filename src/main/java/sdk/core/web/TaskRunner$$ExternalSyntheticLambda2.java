/*
 * Acts as several small callbacks at once: an RxJava BiFunction for metadata, AppLovin and media3
 * bundle creators, an empty DRM session reference, a TaskRunner interrupt handler, a Firebase
 * version extractor and a Facebook callback that starts in-app purchase tracking. Only the media3
 * load-completed event reads instance state, the three fields set by the three-argument
 * constructor; after the no-argument constructor they stay null and invoke passes nulls on.
 */
package sdk.core.web;

import android.content.Context;
import android.os.Bundle;

import androidx.media3.common.Bundleable;
import androidx.media3.common.PercentageRating;
import androidx.media3.common.Rating;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import com.garlano.ituner.media.service2.dependencies.metadata.RxMasterMetadataObservable;
import com.applovin.exoplayer2.g_2;
import com.facebook.appevents.iap.InAppPurchaseManager;
import com.facebook.internal.FeatureManager;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import io.reactivex.functions.BiFunction;

public final /* synthetic */ class TaskRunner$$ExternalSyntheticLambda2 implements ListenerSet.Event, BiFunction, Bundleable.Creator, DrmSessionManager.DrmSessionReference, g_2.a_2, FeatureManager.Callback, LibraryVersionComponent.VersionExtractor, TaskRunner.InterruptHandler {
    /**
     * These stay null unless the three-argument constructor ran, and only invoke() reads them.
     */
    private AnalyticsListener.EventTime eventTime;
    private LoadEventInfo loadEventInfo;
    private MediaLoadData mediaLoadData;

    public TaskRunner$$ExternalSyntheticLambda2() {
    }

    /**
     * The arguments are stored and passed to the load-completed callback.
     */
    public TaskRunner$$ExternalSyntheticLambda2(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        this.eventTime = eventTime;
        this.loadEventInfo = loadEventInfo;
        this.mediaLoadData = mediaLoadData;
    }

    @Override // io.reactivex.functions.BiFunction
    public final Object apply(Object first, Object second) {
        // The second value is cast to Integer before delegating, so any other type throws
        // ClassCastException.
        return RxMasterMetadataObservable.$r8$lambda$QNVXNAFk47a7vOH8ioan6Uskz8w(first, (Integer) second);
    }

    @Override // com.applovin.exoplayer2.g_2.a_2
    public final g_2 fromBundle(Bundle bundle) {
        return com.applovin.exoplayer2.h.a.a_2.$r8$lambda$2p1n5BxXRSnKN0UtXAxHS7pCzek(bundle);
    }

    /**
     * Releasing this reference does nothing.
     */
    @Override // androidx.media3.exoplayer.drm.DrmSessionManager.DrmSessionReference
    public final void release() {
    }

    /**
     * Passes the interruption to TaskRunner's static handler.
     */
    @Override // sdk.core.web.TaskRunner.InterruptHandler
    public final void handleInterrupt(InterruptedException interruptedException) {
        TaskRunner.handleInterrupt(interruptedException);
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object listener) {
        ((AnalyticsListener) listener).onLoadCompleted(eventTime, loadEventInfo, mediaLoadData);
    }

    @Override // com.google.firebase.platforminfo.LibraryVersionComponent.VersionExtractor
    public final String extract(Context context) {
        // Delegates the extraction for the given context to a static in FirebaseCommonRegistrar.
        return FirebaseCommonRegistrar.$r8$lambda$lmqwsm474glUdjxQuX0286DJQr0(context);
    }

    @Override // androidx.media3.common.Bundleable.Creator
    public final Bundleable fromBundle_2(Bundle bundle) {
        String percentKey = PercentageRating.FIELD_PERCENT;
        // checkArgument throws IllegalArgumentException unless the stored rating type equals 1; a
        // missing type reads as the -1 default and fails too.
        Assertions.checkArgument(bundle.getInt(Rating.FIELD_RATING_TYPE, -1) == 1);
        float f = bundle.getFloat(PercentageRating.FIELD_PERCENT, -1.0f);
        // A missing percent reads back as the -1.0 default and produces the no-argument rating; a
        // stored 42.5 produces PercentageRating(42.5).
        return f == -1.0f ? new PercentageRating() : new PercentageRating(f);
    }

    /**
     * When enabled and InAppPurchaseManager is not flagged as crashing, the enabled flag is set
     * and tracking starts; any throwable goes to CrashShieldHandler, and a disabled flag does
     * nothing.
     */
    @Override // com.facebook.internal.FeatureManager.Callback
    public final void onCompleted(boolean enabled) {
        if (enabled) {
            InAppPurchaseManager inAppPurchaseManager = InAppPurchaseManager.INSTANCE;
            if (!CrashShieldHandler.isObjectCrashing(InAppPurchaseManager.class)) {
                try {
                    InAppPurchaseManager.enabled.set(true);
                    InAppPurchaseManager.startTracking();
                } catch (Throwable throwable) {
                    CrashShieldHandler.handleThrowable(InAppPurchaseManager.class, throwable);
                }
            }
        }
    }
}
