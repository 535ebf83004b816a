/*
 * Wraps one object, f$0, for two callback roles. As a Criteo DependencyProvider factory, create()
 * builds an AdUnitMapper from the provider's device util and integration registry. As a
 * RequestCallback, onResult forwards each result through RequestHelper.notifyListener with f$0 as
 * the listener.
 */
package sdk.core.web;

import com.criteo.publisher.DependencyProvider;
import com.criteo.publisher.model.AdUnitMapper;

public final class RequestHelper$$ExternalSyntheticLambda0 implements DependencyProvider.Factory, RequestCallback {
   public final Object f$0;

   public RequestHelper$$ExternalSyntheticLambda0(Object obj) {
      this.f$0 = obj;
   }

   @Override // com.criteo.publisher.DependencyProvider.Factory
   public final Object create() {
      DependencyProvider dependencyProvider = (DependencyProvider) this.f$0;
      // Throws NullPointerException when f$0 is null, before any dependency is requested.
      dependencyProvider.getClass();
      return new AdUnitMapper(dependencyProvider.provideDeviceUtil(), dependencyProvider.provideIntegrationRegistry());
   }

   @Override // sdk.core.web.RequestCallback
   public final void onResult(RequestStatus status, String str, Object obj) {
      RequestHelper.notifyListener((RequestCallback) this.f$0, status, str, obj);
   }
}
