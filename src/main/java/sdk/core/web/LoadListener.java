/*
 * Handles load results for one AdMobRewardedAdapter. A successful load resets the adapter. If the
 * adapter has no holder, the ad is simply forwarded. Otherwise the ad is stored, an adapter class
 * name is picked from the response, processLoadedAd runs on AdExecutor, and onLoadResult is posted
 * as its completion step through ClassChecker.post. Failures go straight to the external load
 * callback.
 */
package sdk.core.web;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class LoadListener extends RewardedAdLoadCallback {

    private final AdMobRewardedAdapter adapter;

    public LoadListener(@NonNull AdMobRewardedAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    void processLoadedAd(RewardedAd ad, String adUnitId) {
        // Nothing is tracked if the holder is gone by the time the background task runs.
        if (adapter.adRef == null || adapter.adRef.get() == null) {
            return;
        }
        AdInfo2 adInfo = adapter.buildAdInfo(adapter.adRef.get(), null, null);
        AdResponseTracker.trackResponseInfo(ad.getResponseInfo(), adInfo);
        AdResponseTracker.trackAd(ad, adInfo, adUnitId);
        AdSdk adapterNameEnum = AdSdkResolver.resolve(AdSdk.ADMOB, adInfo.getAdObject(), adInfo.getAdUnitId(),
                adUnitId, AdFormat.REWARDED);
        // An unresolved network stops here and leaves adapter.adListener as it was, so show events
        // keep going to any earlier listener.
        if (adapterNameEnum == null) {
            return;
        }
        // The adUnitId parameter carries the adapter class name chosen in onAdLoaded, which
        // resolveAdapter checks for the mediation adapter name.
        Object adapterReplacement = adapter.resolveAdapter(adapterNameEnum, adapter.adRef.get().getAdMobRewardedAd(), adUnitId);
        AdSession adSession = new AdSession(adapter.mediator, adInfo, adapterReplacement, adapter.adCallbacks, adapter.ahListener, null, null, null, adapter.adStore);
        adSession.setAdUnitId(adUnitId);
        AdListener2 adListener = AdSdkResolver.createListener(adapterNameEnum, adSession);
        adapter.adListener = adListener;
        if (adapter.adListener != null) {
            adapter.adListener.onAdLoaded(adapterReplacement);
        }
    }

    @Override
    public void onAdLoaded(@NonNull RewardedAd ad) {
        super.onAdLoaded(ad);
        adapter.reset();
        if (adapter.adRef.get() == null) {
            adapter.handleAdLoaded(ad);
        } else {
            adapter.adRef.get().setRewardedAd(ad);
            // First adapter that reported no error, falling back to AdMob's own name.
            String adUnitId = null;
            // Example: with response A failed and response B successful and named, B's class name
            // is taken even if later responses also succeeded.
            for (AdapterResponseInfo responseInfo : ad.getResponseInfo().getAdapterResponses()) {
                if (responseInfo.getAdError() == null && !TextUtils.isEmpty(responseInfo.getAdapterClassName())) {
                    adUnitId = responseInfo.getAdapterClassName();
                    break;
                }
            }
            if (adUnitId == null) {
                adUnitId = AdSdk.ADMOB.getName();
            }
            Logger2.log("Adapter name: " + adUnitId, true);
            final String finalAdUnitId = adUnitId;

            // onLoadResult is supplied as the completion action and posted through ClassChecker
            // rather than called here, so the callback swap is not done inline on this call.
            AdExecutor.getInstance().execute(new AdTask(() -> processLoadedAd(ad, finalAdUnitId)),
                    o -> ClassChecker.post(() -> onLoadResult(ad)));
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        if (adapter.externalLoadCallback != null) {
            adapter.externalLoadCallback.onAdFailedToLoad(loadAdError);
        }
    }

    void onLoadResult(RewardedAd ad) {
        adapter.handleAdLoaded(ad);
        adapter.fullScreenCallback = ad.getFullScreenContentCallback();
        adapter.attachFullScreenCallback();
    }
}
