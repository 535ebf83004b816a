/*
 * Wraps a Google Mobile Ads rewarded ad so it can be tracked internally while every load and
 * full-screen event still reaches the client's own callbacks. The load callback from
 * getCallbackObject receives the ad. onAdLoaded stores it on the wrapper, finds the serving
 * adapter class and registers the ad on AdExecutor, then forwards the load to the client on the UI
 * thread and swaps in fullScreenListener. fullScreenListener reports clicks, closes and shows to
 * the network-specific eventListener and relays every event to the full-screen callback the ad had
 * before. destroy puts that earlier callback back on the ad.
 */
package sdk.core.web;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.gam.rewarded.AHGamRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.ads.mediation.applovin.AppLovinMediationAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class GamRewardedWrapper extends AdAdapter<AHGamRewardedAd> {

    /**
     * The client's load callback from the config; destroy clears it, after which loads are no
     * longer passed to the client.
     */
    public RewardedAdLoadCallback clientLoadCallback;

    public final RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull RewardedAd ad) {
            super.onAdLoaded(ad);
            // refresh runs before the wrapper processes the new ad; the client hears about the
            // load only later, from handleAdLoaded or the early return in onAdLoaded.
            refresh();
            GamRewardedWrapper.this.onAdLoaded(ad);
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);

            // Load failures go straight to the client with no internal tracking.
            if (clientLoadCallback != null) clientLoadCallback.onAdFailedToLoad(loadAdError);
        }
    };

    /**
     * The full-screen callback the ad carried when it loaded, kept so its owner still gets every
     * event; destroy puts it back on the ad.
     */
    public FullScreenContentCallback fullScreenCallback;

    public final FullScreenContentCallback fullScreenListener = new FullScreenContentCallback() {


        @Override
        public void onAdClicked() {
            super.onAdClicked();
            // The internal listener is called first and the client's callback second; close and
            // show follow the same order.
            if (eventListener != null) {
                eventListener.onAdClicked();
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdClicked();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            if (eventListener != null) {
                eventListener.onAdClosed();
            }
            refresh();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdDismissedFullScreenContent();
            }

            // After dismissal the ad is detached from this listener and cleared from the wrapper,
            // so the wrapper no longer holds the shown ad and the ad no longer calls back into it.
            if (adRef.get() != null) {
                AHGamRewardedAd rewardedAd = adRef.get();
                if (rewardedAd.getGamRewardedAd() != null) {
                    adRef.get().getGamRewardedAd().setFullScreenContentCallback(null);
                }
                rewardedAd.setRewardedAd(null);
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            // A failed show reaches only the client, not the internal eventListener, but the ad is
            // still detached and cleared as on dismissal.
            super.onAdFailedToShowFullScreenContent(adError);
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }
            if (adRef.get() != null) {
                if (adRef.get().getGamRewardedAd() != null) {
                    adRef.get().getGamRewardedAd().setFullScreenContentCallback(null);
                }
                adRef.get().setRewardedAd(null);
            }
        }

        @Override
        public void onAdImpression() {
            // Impressions are only relayed to the client, with no internal tracking.
            super.onAdImpression();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdImpression();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            // The result is reported with the underlying RewardedAd, and only while the wrapper
            // still holds an ad object.
            if (eventListener != null && adRef.get() != null) {
                eventListener.onAdResult(adRef.get().getGamRewardedAd());
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
            }
        }
    };

    public GamRewardedWrapper(@NonNull AdConfig config) {
        super(config);
        clientLoadCallback = (RewardedAdLoadCallback) config.getAdObject();
        setupListeners();
    }

    /**
     * Order matters here: the client's callback is read from the ad before
     * attachFullScreenCallback replaces it. Done the other way round, fullScreenCallback would
     * hold fullScreenListener itself, and each event would forward back into itself.
     */
    private void handleAdLoaded(RewardedAd ad) {
        if (clientLoadCallback != null) clientLoadCallback.onAdLoaded(ad);
        fullScreenCallback = ad.getFullScreenContentCallback();
        attachFullScreenCallback();
    }

    @NonNull
    @Override
    public AdInfo2 createAdInfo(AHGamRewardedAd adRef, String requestId, Object adObj) {
        // When the wrapper holds no RewardedAd, adUnitId keeps whatever value it held before.
        RewardedAd ad = adRef.getGamRewardedAd();
        if (ad != null) {
            adUnitId = ad.getAdUnitId();
        }
        return new AdInfo2(AdSdk.GAM, ad, AdFormat.REWARDED, adUnitId);
    }

    @Nullable
    @Override
    public Object getLoadCallbackObject() {
        return loadCallback;
    }

    /**
     * The callback handed out is the load callback; full-screen events are hooked up only after a
     * load succeeds.
     */
    @Nullable
    @Override
    public Object getCallbackObject() {
        return getLoadCallbackObject();
    }

    @Override
    public void attachFullScreenCallback() {
        // Does nothing until a RewardedAd has been stored on the wrapper.
        if (adRef.get() != null && adRef.get().getGamRewardedAd() != null) {
            adRef.get().getGamRewardedAd().setFullScreenContentCallback(fullScreenListener);
        }
    }

    @Override
    public void destroy() {
        // The client's original callback goes back on the ad before base cleanup, so the ad keeps
        // calling the client once this wrapper is gone.
        if (adRef.get() != null && adRef.get().getGamRewardedAd() != null) {
            adRef.get().getGamRewardedAd().setFullScreenContentCallback(fullScreenCallback);
        }
        super.destroy();
        clientLoadCallback = null;
    }

    @Override
    public void onAdLoaded(@Nullable Object adObj) {
        // A null ad is ignored, and the client is not told.
        if (adObj == null) {
            return;
        }
        RewardedAd ad = (RewardedAd) adObj;

        // With no wrapper ad object there is nothing to track, so the load is only passed to the
        // client on the UI thread.
        if (adRef.get() == null) {
            ClassChecker.runOnUiThread(() -> {
                if (clientLoadCallback != null) clientLoadCallback.onAdLoaded(ad);
            });
            return;
        }
        adRef.get().setRewardedAd(ad);
        adRef.get().setRewardedAd(ad);
        //nullable if not found then defaults to gam
        String sdkName = null;
        try {
            // Any exception while reading the response info is logged, and the name then falls
            // back as below.
            for (AdapterResponseInfo info : ad.getResponseInfo().getAdapterResponses()) {
                //first network with no error will be rewarded one
                if (info.getAdError() == null) {
                    // Entries with an empty class name are skipped even when they carry no error.
                    if (!TextUtils.isEmpty(info.getAdapterClassName())) {
                        sdkName = info.getAdapterClassName();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger2.log(e);
        }

        String finalSdkName = sdkName == null ? AdSdk.GAM.getName() : sdkName;
        // registerAd runs as an AdExecutor task, and the follow-up passed with it runs
        // handleAdLoaded on the UI thread to notify the client and attach fullScreenListener.
        AdExecutor.getInstance().execute(new AdTask(() -> registerAd(ad, finalSdkName)), unused -> ClassChecker.runOnUiThread(() -> handleAdLoaded(ad)));
    }

    /**
     * Builds the tracking info, records the response, resolves which network served the ad and
     * installs that network's listener as eventListener. If AdSdkResolver.resolve returns null,
     * eventListener is left as it was and no load event is sent. This runs inside the executor
     * task, not on the UI thread.
     */
    private void registerAd(RewardedAd ad, String sdkName) {
        //1. init by ad object and set base info
        if (this.adRef != null && this.adRef.get() != null) {
            AdInfo2 adInfo = createAdInfo(this.adRef.get(), null, null);
            AdResponseTracker.track(ad.getResponseInfo(), adInfo);
            AdResponseTracker.track(ad, adInfo, sdkName);
            AdSdk adSdk = AdSdkResolver.resolve(AdSdk.GAM, adInfo.getPlacement(), adInfo.getAdUnitId(), sdkName, AdFormat.REWARDED);
            if (adSdk == null) {
                return;
            }
            // For AppLovin the network listener may get an adapter or SDK object instead of the
            // RewardedAd; see resolveAdapterSdk.
            Object adObject = resolveAdapterSdk(adSdk, adRef.get().getGamRewardedAd(), sdkName);

            AdListener2 networkListener = AdSdkResolver.create(
                    adSdk,
                    new AdListenerArgs(
                            mediator,
                            adInfo,
                            adObject,
                            callbacks,
                            ahListener,
                            null,
                            null,
                            null,
                            adStore
                    )
            );
            this.eventListener = networkListener;
            if (networkListener != null) {
                networkListener.onAdLoaded(adObject);
            }
        }
    }

    @NonNull
    public final Object resolveAdapterSdk(AdSdk networkSdk, @NonNull Object sdkAd, @NonNull String sdkName) {
        @NonNull Object adObject = sdkAd;
        switch (networkSdk) {
            case APPLOVIN: {
                if (sdkName.contains("AppLovinMediationAdapter") && ClassChecker.isClassAvailable("com.google.ads.mediation.applovin.AppLovinMediationAdapter")) {
                    Object adapter = ReflectionUtil.invokeMethod(AppLovinMediationAdapter.class, adRef.get().getGamRewardedAd(), 7);
                    if (adapter != null) {
                        adObject = adapter;
                    }
                } else if (ClassChecker.isClassAvailable("com.applovin.sdk.AppLovinSdk") && MibeFen.getContext() != null) {
                    AppLovinSdk appLovinInstance = AppLovinSdk.getInstance(MibeFen.getContext());
                    if (appLovinInstance != null) {
                        adObject = appLovinInstance;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        return adObject;
    }

    @Override
    public void release() {

    }
}
