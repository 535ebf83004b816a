/*
 * Carries a load callback and a loaded interstitial ad so the pair can run later as an AdTask
 * action, which passes both to AdMobInterstitialLoadCallback's handler; the same object also
 * serves as a media3 listener event.
 */
package sdk.core.web;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public final /* synthetic */ class AdMobInterstitialLoadCallback$$ExternalSyntheticLambda0 implements ListenerSet.Event, AdTask.Action {
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Object f$1;

    public /* synthetic */ AdMobInterstitialLoadCallback$$ExternalSyntheticLambda0(Object callback, Object ad) {
        this.f$0 = callback;
        this.f$1 = ad;
    }

    /**
     * As a listener event it ignores both stored fields and only signals audio decoder release to
     * each AnalyticsListener it is handed.
     */
    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object listener) {
        ((AnalyticsListener) listener).onAudioDecoderReleased();
    }

    @Override // sdk.core.web.AdTask.Action
    public final void run() {
        // The casts throw unless f$0 was built from a load callback and f$1 from an
        // InterstitialAd.
        AdMobInterstitialLoadCallback.lambdaHandleAdLoaded((AdMobInterstitialLoadCallback) this.f$0, (InterstitialAd) this.f$1);
    }
}
