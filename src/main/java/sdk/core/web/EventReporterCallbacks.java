/*
 * Single-object callback holder that implements four unrelated callback interfaces. Each method
 * casts the stored f$0 to the type it needs, so only the method matching what was passed to the
 * constructor can run without a ClassCastException. create builds an AdChoiceOverlay from a
 * DependencyProvider. execute schedules work for a WorkInitializer. onSendResult forwards a
 * request result to EventReporter with f$0 as the store key. invoke hands f$0 and its argument to
 * a static method.
 */
package sdk.core.web;

import android.content.Context;

import com.criteo.publisher.DependencyProvider;
import com.criteo.publisher.advancednative.AdChoiceOverlay;
import com.criteo.publisher.util.AndroidUtil;
import com.criteo.publisher.util.BuildConfigWrapper;
import com.criteo.publisher.util.DeviceUtil;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import j$.util.concurrent.ConcurrentHashMap;

import java.util.List;

public final /* synthetic */ class EventReporterCallbacks implements com.applovin.exoplayer2.l.p_2.a_2, DependencyProvider.Factory, SynchronizationGuard.CriticalSection, RequestCallback {
    public final /* synthetic */ Object f$0;

    public /* synthetic */ EventReporterCallbacks(Object obj) {
        this.f$0 = obj;
    }

    @Override // com.criteo.publisher.DependencyProvider.Factory
    public final Object create() {
        DependencyProvider dependencyProvider = (DependencyProvider) this.f$0;
        BuildConfigWrapper buildConfigWrapper = dependencyProvider.provideBuildConfigWrapper();
        // The services map caches one instance per class, shared with other factories of the same
        // provider.
        ConcurrentHashMap services = dependencyProvider.services;
        // Reuse the cached AndroidUtil or create and register one
        Object androidUtil = services.get(AndroidUtil.class);
        if (androidUtil == null) {
            Class<AndroidUtil> androidUtilClass = AndroidUtil.class;
            Context context = dependencyProvider.provideContext();
            DeviceUtil deviceUtil = dependencyProvider.provideDeviceUtil();
            androidUtil = new AndroidUtil(context, deviceUtil);
            // If another thread registered an AndroidUtil between the get and this call, that one
            // is kept and used, so only one instance stays cached.
            Object existing = services.putIfAbsent(androidUtilClass, androidUtil);
            if (existing != null) {
                androidUtil = existing;
            }
        }
        return new AdChoiceOverlay(buildConfigWrapper, (AndroidUtil) androidUtil);
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public final Object execute() {
        WorkInitializer workInitializer = (WorkInitializer) this.f$0;
        // Each active transport context loaded from the store is handed to the scheduler with the
        // int argument 1. The method returns null because the critical section yields no value.
        for (TransportContext transportContext : (List<TransportContext>) workInitializer.store.loadActiveContexts()) {
            workInitializer.scheduler.schedule(transportContext, 1);
        }
        return null;
    }

    @Override // sdk.core.web.RequestCallback
    public final void onSendResult(RequestResult result, String request, Object data) {
        // In this role f$0 is the store key string, and data must be a ReportResponse or null.
        EventReporter.onSendResult((String) this.f$0, result, request, (ReportResponse) data);
    }

    @Override // com.applovin.exoplayer2.l.p_2.a_2
    public final void invoke(Object obj) {
        com.applovin.exoplayer2.a.a_2.$r8$lambda$XV5kcqZ8tU4GDZrtPzi6GN2lVEs((com.applovin.exoplayer2.a.b_2.a_2) this.f$0, (com.applovin.exoplayer2.a.b_2) obj);
    }
}
