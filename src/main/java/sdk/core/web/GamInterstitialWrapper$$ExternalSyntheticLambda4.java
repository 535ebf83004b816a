/*
 * One object serves two callback interfaces. As an AdTask.Callback, run() makes the interstitial
 * wrapper in f$0 process the ad in f$1. As a media3 ListenerSet event, invoke() tells the
 * AnalyticsListener it receives that device info changed, without using either field.
 */
package sdk.core.web;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

public final class GamInterstitialWrapper$$ExternalSyntheticLambda4 implements ListenerSet.Event, AdTask.Callback {
   public final Object f$0;
   public final Object f$1;

   public GamInterstitialWrapper$$ExternalSyntheticLambda4(Object obj, Object obj2) {
      this.f$0 = obj;
      this.f$1 = obj2;
   }

   @Override // androidx.media3.common.util.ListenerSet.Event
   public final void invoke(Object obj) {
      ((AnalyticsListener) obj).onDeviceInfoChanged();
   }

   @Override // sdk.core.web.AdTask.Callback
   public final void run() {
      ((GamInterstitialWrapper) this.f$0).processLoadedAd((AdManagerInterstitialAd) this.f$1);
   }
}
