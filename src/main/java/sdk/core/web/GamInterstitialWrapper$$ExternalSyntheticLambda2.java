/*
 * Runnable that carries two objects and a selector fixed at construction, and run() dispatches on
 * the selector. 0 makes the interstitial wrapper notify its load callback and attach its listener
 * for the given ad. 1 passes an event to a handler, and any other value hands both objects to a
 * static method.
 */
package sdk.core.web;

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;

public final class GamInterstitialWrapper$$ExternalSyntheticLambda2 implements Runnable {
   public final int switching_field;
   public final Object f$0;
   public final Object f$1;

   public GamInterstitialWrapper$$ExternalSyntheticLambda2(int i, Object obj, Object obj2) {
      this.switching_field = i;
      this.f$0 = obj;
      this.f$1 = obj2;
   }

   @Override // java.lang.Runnable
   public final void run() {
      switch (this.switching_field) {
         case 0:
            ((GamInterstitialWrapper) this.f$0).notifyAndPrepare((AdManagerInterstitialAd) this.f$1);
            return;
         case 1:
            // f$0 must be a map entry keyed by an EventHandler and f$1 an Event, or the casts
            // throw ClassCastException.
            Map.Entry entry = (Map.Entry) this.f$0;
            ((EventHandler) entry.getKey()).handle((Event) this.f$1);
            return;
         default:
            com.inmobi.ads.controllers.e.$r8$lambda$KJb1XSV6wa8FeDrPeCDElNYuiOI((com.inmobi.ads.controllers.e) this.f$0, (com.inmobi.ads.banner.a_2) this.f$1);
            return;
      }
   }
}
