/*
 * Adapts a Google Ad Manager interstitial to the SDK's ad pipeline. gamLoadCallback hands each
 * loaded ad to onAdReady. With no ad wrapper in adRef, onAdReady just tells the publisher's load
 * callback. Otherwise it runs processLoadedAd through AdExecutor, with a completion that tells the
 * publisher on the main thread and installs fullScreenListener. That listener forwards show,
 * click, impression and dismiss events to the SDK's adListener and to the publisher's own callback
 * saved in fullScreenCallback, and a force-close event replays dismissal.
 */
package sdk.core.web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.ads.mediation.applovin.AppLovinMediationAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative;

import kotlin.Unit;

public class GamInterstitialWrapper extends AdAdapter<AHGamInterstitialAd> {

    /**
     * The mediated network's ad object found by wrapMediationObject, or the GAM ad itself; null
     * until processLoadedAd resolves an SDK, and reset by destroy.
     */
    public Object mediationObject = null;
    /**
     * Publisher's load callback from AdConfig. It gets successes through notifyLoaded or
     * notifyAndPrepare and failures through gamLoadCallback, and is cleared last in destroy.
     */
    public AdManagerInterstitialAdLoadCallback loadCallback;
    /**
     * Publisher's own full-screen callback, read from the loaded ad before fullScreenListener
     * replaces it; events are forwarded to it and destroy puts it back on the ad.
     */
    public FullScreenContentCallback fullScreenCallback;

    public final AdManagerInterstitialAdLoadCallback gamLoadCallback = new AdManagerInterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            reload();
            onAdReady(interstitialAd);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // A load failure goes only to the publisher; the SDK listener is not told.
            if (loadCallback != null) {
                loadCallback.onAdFailedToLoad(loadAdError);
            }
        }
    };

    public final FullScreenContentCallback fullScreenListener = new FullScreenContentCallback() {

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (adListener != null) {
                adListener.onAdClicked();
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdClicked();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            if (adListener != null) {
                adListener.onAdClosed();
            }
            reload();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdDismissedFullScreenContent();
            }
            // After the publisher hears of the dismissal, the ad's callback is cleared and the
            // wrapper's ad set to null, so later events from this ad no longer reach this
            // listener.
            if (adRef.get() != null && adRef.get().getGamInterstitialAd() != null) {
                adRef.get().getGamInterstitialAd().setFullScreenContentCallback(null);
            }
            if (adRef.get() != null) {
                adRef.get().setInterstitialAd(null);
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            // A failed show clears the ad as a dismissal does, but calls neither reload() nor
            // adListener.
            super.onAdFailedToShowFullScreenContent(adError);
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }
            if (adRef.get() != null && adRef.get().getGamInterstitialAd() != null) {
                adRef.get().getGamInterstitialAd().setFullScreenContentCallback(null);
            }
            if (adRef.get() != null) {
                adRef.get().setInterstitialAd(null);
            }

        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdImpression();
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            if (adListener != null) {
                // mediationObject is preferred when processLoadedAd resolved one; otherwise the
                // raw GAM ad is reported, and nothing is reported if neither exists.
                if (mediationObject != null) {
                    adListener.onAdDisplayed(mediationObject);
                } else if (adRef.get() != null && adRef.get().getGamInterstitialAd() != null) {
                    adListener.onAdDisplayed(adRef.get().getGamInterstitialAd());
                }
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
            }
        }
    };

    /**
     * Routes ON_AD_FORCE_CLOSED to dismissManually, so a forced close runs the same handling as a
     * real dismissal.
     */
    public final AdEventListener<?> forceCloseListener = new AdEventListener<>(AdEventType.ON_AD_FORCE_CLOSED, this::dismissManually);

    public final void registerForceClose() {
        callbacks.subscribe(forceCloseListener);
    }

    /**
     * The cast assumes the AdConfig load callback is an AdManagerInterstitialAdLoadCallback; any
     * other type throws ClassCastException.
     */
    public GamInterstitialWrapper(@NonNull AdConfig adConfig) {
        super(adConfig);
        registerForceClose();
        this.loadCallback = (AdManagerInterstitialAdLoadCallback) adConfig.getLoadCallback();
        setupAdapter();
    }

    @Nullable
    @Override
    public Object getAdLoadCallback() {
        return gamLoadCallback;
    }

    /**
     * Does nothing until processLoadedAd has stored the ad in the wrapper held by adRef.
     */
    @Override
    public void attachFullScreenCallback() {
        if (adRef.get() != null && adRef.get().getGamInterstitialAd() != null) {
            adRef.get().getGamInterstitialAd().setFullScreenContentCallback(fullScreenListener);
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void destroy() {
        // Unsubscribing and putting the publisher's callback back on the ad happen before
        // super.destroy(), so the ad reports to the publisher again instead of to
        // fullScreenListener.
        if (callbacks != null) {
            callbacks.unsubscribe(forceCloseListener);
        }
        if (adRef.get() != null && adRef.get().getGamInterstitialAd() != null) {
            adRef.get().getGamInterstitialAd().setFullScreenContentCallback(fullScreenCallback);
        }
        mediationObject = null;
        super.destroy();
        loadCallback = null;
    }

    @Override
    public void onAdReady(@Nullable Object loadedAdObject) {
        AdManagerInterstitialAd loadedAdWrapper = (AdManagerInterstitialAd) loadedAdObject;
        if (adRef.get() == null) {
            ClassChecker.postOnMainThread(() -> notifyLoaded(loadedAdWrapper));
        } else {
            // Process the ad in the background, then notify the publisher on the main thread
            AdExecutor.getInstance().execute(new AdTask(() -> processLoadedAd(loadedAdWrapper)), t -> ClassChecker.postOnMainThread(() -> notifyAndPrepare(loadedAdWrapper)));
        }
    }

    void notifyLoaded(AdManagerInterstitialAd loadedAdWrapper) {
        if (loadCallback != null) {
            loadCallback.onAdLoaded(loadedAdWrapper);
        }
    }

    /**
     * Stores the ad in the wrapper, records its response info and resolves the serving SDK from
     * the mediation adapter class name, or GAM's name when there is no response info. Only when an
     * SDK resolves does it build adListener and report the load; otherwise mediationObject and
     * adListener stay as they were.
     */
    void processLoadedAd(AdManagerInterstitialAd loadedAdWrapper) {
        if (adRef == null || adRef.get() == null) {
            return;
        }
        adRef.get().setInterstitialAd(loadedAdWrapper);
        String adapterClassName = loadedAdWrapper.getResponseInfo() != null ? loadedAdWrapper.getResponseInfo().getMediationAdapterClassName() : AdSdk.GAM.getName();
        AdInfo adInfo = buildAdInfo(adRef.get(), null, null);
        AdResponseTracker.trackResponseInfo(loadedAdWrapper.getResponseInfo(), adInfo);
        AdResponseTracker.trackAd(loadedAdWrapper, adInfo, adapterClassName);
        AdSdk awAdSdk = AdSdkResolver.resolveAdSdk(AdSdk.GAM, adInfo.getAdObject(), false, adapterClassName, AdFormat.INTERSTITIAL);
        if (awAdSdk == null) {
            return;
        }
        mediationObject = wrapMediationObject(awAdSdk, adRef.get().getGamInterstitialAd(), adapterClassName);
        adListener = AdSdkResolver.createAdListener(awAdSdk, new AdListenerParams(adIdentifier, adInfo, mediationObject, callbacks, adSettings, null, null, null, adConfig));
        if (adListener != null) {
            adListener.onAdLoaded(mediationObject);
        }
    }

    /**
     * The publisher hears of the load before its callback is read, so a FullScreenContentCallback
     * it sets inside onAdLoaded is captured into fullScreenCallback before fullScreenListener
     * takes its place.
     */
    void notifyAndPrepare(AdManagerInterstitialAd loadedAdWrapper) {
        if (loadCallback != null) {
            loadCallback.onAdLoaded(loadedAdWrapper);
        }
        updateFullScreenCallback(loadedAdWrapper);
    }

    public final void updateFullScreenCallback(AdManagerInterstitialAd loadedAdWrapper) {
        // A null ad leaves both fullScreenCallback and the ad's callback unchanged.
        if (loadedAdWrapper != null) {
            fullScreenCallback = loadedAdWrapper.getFullScreenContentCallback();
            attachFullScreenCallback();
        }
    }

    /**
     * dismissAnyway is not consulted. The dismissal runs through runOnMainThread, and any
     * Exception that call throws is logged, not propagated. Returning Unit fits the listener's
     * function type.
     */
    public final Unit dismissManually(boolean dismissAnyway) {
        try {
            ClassChecker.runOnMainThread(() -> {
                Logger2.log("Calling onAdDismissedFullScreenContent manually!", true);
                fullScreenListener.onAdDismissedFullScreenContent();
            });
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return Unit.INSTANCE;
    }

    @NonNull
    public AdInfo buildAdInfo(AHGamInterstitialAd adWrapper, String baseUrl, Object extraData) {
        InterstitialAd adObject = adWrapper.getGamInterstitialAd();
        if (adObject != null) {
            adUnitId = adObject.getAdUnitId();
        }
        return new AdInfo(AdSdk.GAM, adObject, AdFormat.INTERSTITIAL, adUnitId);
    }

    // Looks up the mediated network's own ad object by reflection, falling back to the given object
    @NonNull
    public final Object wrapMediationObject(AdSdk sdk, @NonNull Object adObject, @NonNull String mediationClassName) {
        // APPLOVIN with an AppLovin adapter name and class searches the GAM ad for an
        // AppLovinMediationAdapter. Failing that, if the AppLovin SDK is present, it searches
        // adObject for an AppLovinSdk. MINTEGRAL searches for its custom adapter. Any other SDK,
        // or a failed search, returns adObject unchanged.
        switch (sdk) {
            case APPLOVIN: {
                if (mediationClassName.contains("AppLovinMediationAdapter")
                        && ClassChecker.isClassAvailable("com.google.ads.mediation.applovin.AppLovinMediationAdapter")) {
                    Object customLsnWrapper = ReflectionUtil.findObjectOfType(AppLovinMediationAdapter.class, adRef.get().getGamInterstitialAd(), 7);
                    return customLsnWrapper != null ? customLsnWrapper : adObject;
                }
                if (ClassChecker.isClassAvailable("com.applovin.sdk.AppLovinSdk")) {
                    AppLovinSdk customLsnWrapper = ReflectionUtil.findObject(ReflectionField.APPLOVIN_INTERSTITIAL_OBJECT, AppLovinSdk.class, adObject, 10);
                    return customLsnWrapper != null ? customLsnWrapper : adObject;
                }
                break;
            }
            case MINTEGRAL: {
                if (ClassChecker.isClassAvailable("com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative")) {
                    Object customLsnWrapper = ReflectionUtil.findObject(ReflectionField.MINTEGRAL_ADMOB_INTERSTITIAL_OBJECT, MBridgeCustomAdapterInterstitialVideoNative.class, adObject, 6);
                    adObject = customLsnWrapper != null ? customLsnWrapper : adObject;
                }
                break;
            }
        }
        return adObject;
    }

}
