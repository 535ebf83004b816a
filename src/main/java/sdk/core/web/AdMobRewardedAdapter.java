/*
 * Sits between a host's rewarded ad load and the ad that comes back. The constructor keeps the
 * load callback from AdConfig, while loadCallback, a LoadListener, is what getLoadCallbackObject
 * hands out. When loading completes, handleAdLoaded passes the ad to the kept callback and stores
 * it in the holder from adRef. The ad's own full-screen callback is then saved in
 * fullScreenCallback, and attachFullScreenCallback puts showCallback on the ad in its place.
 * showCallback reports events to adListener and forwards them to the saved callback, and destroy
 * gives the ad its saved callback back.
 */
package sdk.core.web;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.google.ads.mediation.applovin.AppLovinMediationAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.mbrg.adapter.custom.rewardbetaadapter.AdmobNewRewardVideoAdapter;

public class AdMobRewardedAdapter extends BaseAdHandler<AHAdMobRewardedAd> {

    public final RewardedAdLoadCallback loadCallback = new LoadListener(this);
    /**
     * Each handler calls the base implementation first. Click, dismiss and show then notify
     * adListener, and every handler forwards to the saved fullScreenCallback. Both fields are read
     * at event time and skipped when null.
     */
    public final FullScreenContentCallback showCallback = new FullScreenContentCallback() {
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
            // On dismissal, adListener hears onAdClosed before reset() runs and before the saved
            // callback is told. The ad then drops showCallback and the holder no longer refers to
            // the dismissed RewardedAd.
            super.onAdDismissedFullScreenContent();
            if (adListener != null) {
                adListener.onAdClosed();
            }
            reset();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdDismissedFullScreenContent();
            }
            if (adRef.get() != null && adRef.get().getAdMobRewardedAd() != null) {
                adRef.get().getAdMobRewardedAd().setFullScreenContentCallback(null);
            }
            adRef.get().setRewardedAd(null);
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            // A failed show clears the ad the same way a dismissal does, but it neither notifies
            // adListener nor calls reset.
            super.onAdFailedToShowFullScreenContent(adError);
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }
            if (adRef.get() != null && adRef.get().getAdMobRewardedAd() != null) {
                adRef.get().getAdMobRewardedAd().setFullScreenContentCallback(null);
            }
            adRef.get().setRewardedAd(null);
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
                // adListener receives the RewardedAd itself, not the AHAdMobRewardedAd holder.
                adListener.onAdDisplayed(adRef.get().getAdMobRewardedAd());
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
            }
        }
    };

    /**
     * Set from AdConfig at construction and nulled by destroy. LoadListener forwards load success
     * and failure to it only while it is non-null.
     */
    public RewardedAdLoadCallback externalLoadCallback;

    /**
     * The callback the loaded ad carried before showCallback replaced it, captured in
     * LoadListener.onLoadResult. Events are forwarded to it, and destroy puts it back on the ad.
     */
    public FullScreenContentCallback fullScreenCallback;

    public AdMobRewardedAdapter(@NonNull AdConfig adConfig) {
        super(adConfig);
        // The AdConfig callback must be a RewardedAdLoadCallback or null. Any other type makes
        // this cast throw ClassCastException.
        externalLoadCallback = (RewardedAdLoadCallback) adConfig.getCallback();
        init();
    }

    @Nullable
    @Override
    public Object getLoadCallbackObject() {
        return loadCallback;
    }

    @Nullable
    @Override
    public Object getCallbackObject() {
        return getLoadCallbackObject();
    }

    @NonNull
    public AdInfo2 buildAdInfo(AHAdMobRewardedAd ad, String adUnitId, Object listener) {
        RewardedAd mobRewardedAd = ad.getAdMobRewardedAd();
        if (mobRewardedAd != null) {
            this.adUnitId = mobRewardedAd.getAdUnitId();
        }
        return new AdInfo2(AdSdk.ADMOB, mobRewardedAd, AdFormat.REWARDED, this.adUnitId);
    }

    @Override
    public void attachFullScreenCallback() {
        // If the holder or its RewardedAd is missing, nothing is attached, and show events then
        // never reach adListener.
        if (adRef.get() != null && adRef.get().getAdMobRewardedAd() != null) {
            adRef.get().getAdMobRewardedAd().setFullScreenContentCallback(showCallback);
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void destroy() {
        if (adRef.get() != null && adRef.get().getAdMobRewardedAd() != null) {
            // Restoring the saved callback before base cleanup leaves the ad reporting straight to
            // its original callback.
            adRef.get().getAdMobRewardedAd().setFullScreenContentCallback(fullScreenCallback);
        }
        super.destroy();
        this.externalLoadCallback = null;
    }

    public final void handleAdLoaded(@NonNull RewardedAd ad) {
        // The external callback hears about the ad before it is stored. With no holder, the ad is
        // only forwarded.
        if (externalLoadCallback != null) {
            externalLoadCallback.onAdLoaded(ad);
        }
        AHAdMobRewardedAd rewardedAd = adRef.get();
        if (rewardedAd != null) {
            rewardedAd.setRewardedAd(ad);
        }
    }

    // Swaps the AdMob adapter object for the underlying network object when that network's classes are present.
    @NonNull
    public final Object resolveAdapter(AdSdk adSdk, @NonNull Object adapter, @NonNull String adapterNameOrClass) {
        Object wrapped;
        switch (adSdk) {
            case MINTEGRAL:
                // A missing class or a null wrap result falls through to returning the adapter
                // unchanged.
                if (ClassChecker.isAvailable("com.mbrg.adapter.custom.rewardbetaadapter.AdmobNewRewardVideoAdapter")) {
                    wrapped = ReflectionUtil.wrapWithField(
                            ReflectionField.MINTEGRAL_ADMOB_REWARDED_OBJECT, AdmobNewRewardVideoAdapter.class, adapter,
                            new Class[]{Activity.class, Application.class}, 9);
                    if (wrapped != null) {
                        return wrapped;
                    }
                }
                break;
            case APPLOVIN:
                // The mediation adapter is wrapped only when the name mentions it. Otherwise the
                // AppLovin SDK instance is returned, which needs a non-null MibeFen context.
                if (adapterNameOrClass.contains("AppLovinMediationAdapter")
                        && ClassChecker.isAvailable("com.google.ads.mediation.applovin.AppLovinMediationAdapter")) {
                    wrapped = ReflectionUtil.wrap(AppLovinMediationAdapter.class, adapter, 7);
                    if (wrapped != null) {
                        return wrapped;
                    }
                } else if (ClassChecker.isAvailable("com.applovin.sdk.AppLovinSdk") && MibeFen.getContext() != null) {
                    AppLovinSdk alSdk = AppLovinSdk.getInstance(MibeFen.getContext());
                    if (alSdk != null) {
                        return alSdk;
                    }
                }
                break;
            case PANGLE:
                if (ClassChecker.isAvailable("com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd")) {
                    wrapped = ReflectionUtil.wrap(PAGRewardedAd.class, adapter, 8);
                    if (wrapped != null) {
                        return wrapped;
                    }
                } else {
                    // When its class is absent, the PANGLE case only logs, then returns the
                    // adapter unchanged.
                    Logger2.logError("Pangle class [com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd] does not exists, please check!");
                }
                break;
        }
        // Reached by every other AdSdk value and by every failed attempt above.
        return adapter;
    }
}
