/*
 * Packs three unrelated callbacks into one class with three untyped slots. Each interface method
 * casts arg0, arg1 and arg2 to its own types, so an instance works only for the method its
 * arguments were built for. run expects a LoadListener, a RewardedAd and a String, and calls
 * processLoadedAd with them. The typed constructor fills the slots in the order that handle reads
 * them.
 */
package sdk.core.web;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inappmessaging.internal.ProxyAnalyticsConnector;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.HashSet;

public final class LoadListenerLambda0 implements com.applovin.exoplayer2.l.p_2.a_2, Deferred.DeferredHandler, AdTask.Action {
    public final Object arg0;
    public final Object arg2;
    public final Object arg1;

    public LoadListenerLambda0(Object p0, Object p1, Object p2) {
        arg0 = p0;
        arg1 = p1;
        arg2 = p2;
    }

    @Override // com.google.firebase.inject.Deferred.DeferredHandler
    public final void handle(Provider provider) {
        ProxyAnalyticsConnector.ProxyAnalyticsConnectorHandle
                proxyAnalyticsConnectorHandle = (ProxyAnalyticsConnector.ProxyAnalyticsConnectorHandle) arg0;
        String s = (String) arg2;
        AnalyticsConnector.AnalyticsConnectorListener listener =
                (AnalyticsConnector.AnalyticsConnectorListener) arg1;

        // A handle that is already unregistered is left alone. Otherwise the listener is
        // registered under s once the provider supplies the connector.
        if (proxyAnalyticsConnectorHandle.instance
                == ProxyAnalyticsConnector.ProxyAnalyticsConnectorHandle.UNREGISTERED) {
            return;
        }
        AnalyticsConnector.AnalyticsConnectorHandle handle =
                ((AnalyticsConnector) provider.get())
                        .registerAnalyticsConnectorListener(s, listener);
        proxyAnalyticsConnectorHandle.instance = handle;
        // Event names buffered on the proxy handle before registration are passed to the real
        // handle once, then replaced by an empty set, under the proxy's lock.
        synchronized (proxyAnalyticsConnectorHandle) {
            if (!proxyAnalyticsConnectorHandle.eventNames.isEmpty()) {
                handle.registerEventNames(proxyAnalyticsConnectorHandle.eventNames);
                proxyAnalyticsConnectorHandle.eventNames = new HashSet();
            }
        }
    }

    public LoadListenerLambda0(
            ProxyAnalyticsConnector.ProxyAnalyticsConnectorHandle proxyAnalyticsConnectorHandle,
            String s,
            AnalyticsConnector.AnalyticsConnectorListener listener) {
        this.arg0 = proxyAnalyticsConnectorHandle;
        this.arg2 = s;
        this.arg1 = listener;
    }

    @Override
    public final void invoke(Object obj) {
        // Passes the three slots and obj on to a_2.
        com.applovin.exoplayer2.a.a_2.$r8$lambda$Qos4Zqh5hVx7aWBrnUtevjMjPEA((com.applovin.exoplayer2.a.b_2.a_2) arg0, (com.applovin.exoplayer2.h.j) arg1, (com.applovin.exoplayer2.h.m) arg2, (com.applovin.exoplayer2.a.b_2) obj);
    }

    @Override
    public final void run() {
        ((LoadListener) arg0).processLoadedAd((RewardedAd) arg1, (String) arg2);
    }
}
