/*
 * Single-object callback holder implementing four unrelated interfaces. Each method casts f$0 to a
 * different type, so the object passed in decides which method is usable. create assembles
 * HeaderBidding from a DependencyProvider. onTypeSelected forwards a listing-type choice to a
 * ChangeListingTypeUseCase. execute loads client metrics from a ClientHealthMetricsStore. run
 * triggers an AdStateMonitor check.
 */
package sdk.core.web;

import com.tordato.countryradios.base.customviews.ListingTypeAlternativeView;
import com.tordato.countryradios.screens.common.usecases.listingtype.ChangeListingTypeUseCase;
import com.tordato.countryradios.screens.stations.StationsFragment;
import com.brandio.ads.ads.supers.HtmlAd$$ExternalSyntheticLambda0;
import com.criteo.publisher.DependencyProvider;
import com.criteo.publisher.headerbidding.DfpHeaderBidding;
import com.criteo.publisher.headerbidding.HeaderBidding;
import com.criteo.publisher.headerbidding.OtherAdServersHeaderBidding;
import com.criteo.publisher.util.AndroidUtil;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.Arrays;

import kotlin.reflect.KProperty;

public final /* synthetic */ class SaCallbacks implements ListingTypeAlternativeView.OnListTypeSelected, DependencyProvider.Factory, SynchronizationGuard.CriticalSection, TaskScheduler.Task {
    public final /* synthetic */ Object f$0;

    public /* synthetic */ SaCallbacks(Object obj) {
        this.f$0 = obj;
    }

    @Override // com.criteo.publisher.DependencyProvider.Factory
    public final Object create() {
        DependencyProvider dependencyProvider = (DependencyProvider) this.f$0;
        // getClass throws NullPointerException here if f$0 is null, before any dependency is
        // created.
        dependencyProvider.getClass();
        // The handler list holds a DfpHeaderBidding, built with the provider's cached or newly
        // created AndroidUtil and its DeviceUtil, followed by an OtherAdServersHeaderBidding. The
        // provider's integration registry is passed alongside the list.
        return new HeaderBidding(Arrays.asList(new DfpHeaderBidding(dependencyProvider.getOrCreate(AndroidUtil.class, new HtmlAd$$ExternalSyntheticLambda0(dependencyProvider)), dependencyProvider.provideDeviceUtil()), new OtherAdServersHeaderBidding()), dependencyProvider.provideIntegrationRegistry());
    }

    @Override
    public final void onTypeSelected(boolean z) {
        ChangeListingTypeUseCase changeListingTypeUseCase = (ChangeListingTypeUseCase) this.f$0;
        KProperty<Object>[] kPropertyArr = StationsFragment.$$delegatedProperties;
        // The boolean from the listing-type view is passed straight to the use case.
        changeListingTypeUseCase.invoke(z);
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public final Object execute() {
        return ((ClientHealthMetricsStore) this.f$0).loadClientMetrics();
    }

    /**
     * Used as a TaskScheduler.Task, so f$0 must be an AdStateMonitor.
     */
    @Override
    public final void run() {
        ((AdStateMonitor) this.f$0).performCheck();
    }
}
