/*
 * Runnable whose selector picks one of two jobs. 0 has the interstitial wrapper report the given
 * loaded ad to its load callback. Any other value asks the billing client wrapper to query SKU
 * details for its purchase history, passing the given runnable along.
 */
package sdk.core.web;

import com.facebook.appevents.iap.InAppPurchaseBillingClientWrapper;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

import java.util.ArrayList;

public final class GamInterstitialWrapper$$ExternalSyntheticLambda3 implements Runnable {
   public final int switching_field;
   public final Object f$0;
   public final Object f$1;

   public GamInterstitialWrapper$$ExternalSyntheticLambda3(int i, Object obj, Object obj2) {
      this.switching_field = i;
      this.f$0 = obj;
      this.f$1 = obj2;
   }

   @Override // java.lang.Runnable
   public final void run() {
      switch (this.switching_field) {
         case 0:
            ((GamInterstitialWrapper) this.f$0).notifyLoaded((AdManagerInterstitialAd) this.f$1);
            return;
         default:
            InAppPurchaseBillingClientWrapper.Companion companion = InAppPurchaseBillingClientWrapper.Companion;
            InAppPurchaseBillingClientWrapper inAppPurchaseBillingClientWrapper = (InAppPurchaseBillingClientWrapper) this.f$0;
            Runnable runnable = (Runnable) this.f$1;
            // Skips the query when CrashShieldHandler reports the class as crashing, and routes
            // any Throwable from the query to CrashShieldHandler so it never escapes run().
            if (!CrashShieldHandler.isObjectCrashing(InAppPurchaseBillingClientWrapper.class)) {
               try {
                  // A new ArrayList built from historyPurchaseSet is passed, so the query gets its
                  // own list rather than the set.
                  inAppPurchaseBillingClientWrapper.querySkuDetailsAsync(new ArrayList(inAppPurchaseBillingClientWrapper.historyPurchaseSet), runnable);
                  return;
               } catch (Throwable th) {
                  CrashShieldHandler.handleThrowable(InAppPurchaseBillingClientWrapper.class, th);
                  return;
               }
            } else {
               return;
            }
      }
   }
}
