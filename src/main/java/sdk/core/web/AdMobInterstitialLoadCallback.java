/*
 * Receives AdMob interstitial load results for one AdMobInterstitialAdapter and writes them back
 * into that adapter's state through its static accessors. On a successful load it either just
 * stores the ad, when the pending reference holds no object, or resets load state, hands the ad to
 * the show reference and runs handleAdLoaded on AdExecutor. That handler builds ad info, tracks
 * the response, resolves the serving SDK and installs a new AdSession before notifying an external
 * listener. Load failures go straight to the adapter's error listener when one is set.
 */
package sdk.core.web;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdMobInterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final AdMobInterstitialAdapter adapter;

    public AdMobInterstitialLoadCallback(AdMobInterstitialAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        // When the pending reference holds no object, the pending marker is cleared and the ad
        // stored, and the tracking and session steps below are skipped.
        if (AdMobInterstitialAdapter.getPendingRef(adapter).get() == null) {
            AdMobInterstitialAdapter.clearPending(adapter);
            AdMobInterstitialAdapter.setLoadedAd(adapter, interstitialAd);
            return;
        }
        // Load state is reset and the ad is given to the object held by the show reference before
        // any background work starts.
        AdMobInterstitialAdapter.resetLoadState(adapter);
        AdMobInterstitialAdapter.getAhAdRefForShow(adapter).get().setInterstitialAd(interstitialAd);
        // handleAdLoaded runs as an AdTask on AdExecutor; the result of that task is not read, and
        // a follow-up built from selector 2, this callback and the ad is posted through
        // ClassChecker.
        AdExecutor.getInstance().execute(new AdTask(() -> handleAdLoaded(interstitialAd)), result -> ClassChecker.post(new NativeAdReporter$$ExternalSyntheticLambda4(2, this, interstitialAd)));
    }

    private void handleAdLoaded(InterstitialAd interstitialAd) {
        // Stops early unless a load listener is set and the adapter reference still holds an
        // object, so no tracking or session happens otherwise.
        if (AdMobInterstitialAdapter.getLoadListener(adapter) == null || AdMobInterstitialAdapter.getAdapterRef(adapter).get() == null) {
            return;
        }

        // Uses the mediation adapter class name from the ad's response info, falling back to the
        // ADMOB SDK name when no ad was passed.
        String adapterName = interstitialAd != null ? interstitialAd.getResponseInfo().getMediationAdapterClassName() : AdSdk.ADMOB.getName();
        Logger2.log("Adapter name: " + adapterName, true);
        AdInfo2 adInfo = adapter.buildAdInfo(AdMobInterstitialAdapter.getAhAdRef(adapter).get(), null, null);
        AdResponseTracker.track(interstitialAd.getResponseInfo(), adInfo);
        AdResponseTracker.trackAd(interstitialAd, adInfo, adapterName);

        // Maps the network, ad unit id and mediation adapter name to the SDK serving the
        // interstitial; a null result ends processing with no session created and no listener
        // told.
        AdSdk adSdk = AdSdkResolver.resolve(AdSdk.ADMOB, adInfo.getAdUnitId(), false, adapterName, AdFormat.INTERSTITIAL);
        if (adSdk == null) {
            return;
        }
        // The resolved adapter is stored first because the AdSession built on the next line reads
        // it back through getAdapter.
        AdMobInterstitialAdapter.setAdapter(adapter, AdMobInterstitialAdapter.resolveAdapterFor(adapter, adSdk, AdMobInterstitialAdapter.getAhAdRefForSdk(adapter).get().getAdMobInterstitialAd(), adapterName));
        AdSession adSession = new AdSession(AdMobInterstitialAdapter.getContext(adapter), adInfo, AdMobInterstitialAdapter.getAdapter(adapter), AdMobInterstitialAdapter.getAdCallbacks(adapter), AdMobInterstitialAdapter.getAdStore(adapter), null, null, null, AdMobInterstitialAdapter.getAdSdkRef(adapter));
        adSession.setMediationAdapterName(adapterName);
        // The session kept on the adapter is whatever AdSdkResolver.createSession returns for the
        // resolved SDK, not necessarily the object built above.
        AdMobInterstitialAdapter.setAdSession(adapter, AdSdkResolver.createSession(adSdk, adSession));

        // The external listener hears about the load only after the adapter and session are in
        // place.
        if (AdMobInterstitialAdapter.getExternalListenerRef(adapter) != null) {
            AdMobInterstitialAdapter.getExternalListener(adapter).onAdLoaded(AdMobInterstitialAdapter.getAdapter(adapter));
        }
    }

    /**
     * Stores the ad and its full-screen callback on the adapter, then signals load completion;
     * within this class it is reached only through lambdaAttachAdCallbacks.
     */
    private void attachAdCallbacks(InterstitialAd interstitialAd) {
        AdMobInterstitialAdapter.setLoadedAd(adapter, interstitialAd);
        AdMobInterstitialAdapter.setFullScreenCallback(adapter, interstitialAd.getFullScreenContentCallback());
        adapter.onLoadComplete();
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        // A failure is forwarded only when an error listener is set; otherwise nothing beyond the
        // base class call happens.
        if (AdMobInterstitialAdapter.getLoadErrorListener(adapter) != null) {
            AdMobInterstitialAdapter.getLoadErrorListener(adapter).onAdFailedToLoad(loadAdError);
        }
    }

    /**
     * These static entry points let other classes run the private steps against a given callback
     * instance.
     */
    public static void lambdaAttachAdCallbacks(AdMobInterstitialLoadCallback callback, InterstitialAd interstitialAd) {
        callback.attachAdCallbacks(interstitialAd);
    }

    public static void lambdaHandleAdLoaded(AdMobInterstitialLoadCallback callback, InterstitialAd interstitialAd) {
        callback.handleAdLoaded(interstitialAd);
    }
}
