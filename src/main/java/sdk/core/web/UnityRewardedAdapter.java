/*
 * Tracks a Unity rewarded ad shown as HTML. The constructor fetches the UnityAdapter from the
 * registry before init, and createAdapter wraps the ad in a UnityWebAdapter. On load, the ad is
 * reported as not verified, with the reason that validation happens on display. On show, the
 * current activity is dispatched, attached and searched for the ad WebView. Its content is then
 * collected, and the activity is finished when the content is blocked.
 */
package sdk.core.web;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.mibefen.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

public class UnityRewardedAdapter extends RewardedAdapterBase {

    public UnityAdapter unityAdapter;

    public UnityRewardedAdapter(@NonNull AdContext adContext) {
        super(adContext, new AdRequestConfig(
                new FeatureParams(adContext.getAdListener(), adContext.getAdUnitId(), AdSdk.UNITY, AdFormat.REWARDED, null, false, null)
        ), false);
        initUnityAdapter();
        init(adContext.getAdObject(), adContext.getAdInfo(), AdType.REWARDED_AD_HTML, null);
    }

    @Override
    public void createAdapter(Object ad, AdInfo2 adInfo) {
        adAdapter = new UnityWebAdapter(ad, adInfo);
    }

    @Override
    public void reload() {
        initUnityAdapter();
        // Refreshes the registry lookup and stops the current adapter; adAdapter must already
        // exist, or this throws NullPointerException.
        adAdapter.stop();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.DO_NOT_WAIT;
    }

    public final void initUnityAdapter() {
        unityAdapter = (UnityAdapter) AdSdkRegistry.getInstance().getAdapter(AdSdk.UNITY, AdFormat.REWARDED);
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        // Verification is deferred to display time, so the load is reported with
        // AD_VALIDATED_ON_DISPLAY for SDK UNITY and the context's mediation SDK.
        getAdContext().getMediationReporter().reportNotVerified(getAdContext().getAdInfo().getAd(), AdFormat.REWARDED, DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, AdSdk.UNITY, getAdContext().getMediationSdk());
    }

    @Override
    public void onAdShown(Object ad) {
        super.onAdShown(ad);
        Activity activity = ActivityTracker.getCurrentActivity();
        // Dispatched before the null check, so listeners may receive a null activity.
        getEventDispatcher().dispatch(AdLifecycleEvent.ON_AD_ACTIVITY_DISPLAYED, activity);
        if (activity != null) {
            adAdapter.onActivityAttached(activity);
            // This form of findObject returns the WebView, which is passed straight to the
            // handler. The search runs over the activity rather than the ad object, and the number
            // comes from the Unity WebView config for this SDK and format.
            webViewHandler.onWebViewFound(ReflectionUtil.findObject(ReflectionField.UNITY_REWARDED_WEBVIEW, WebView.class, activity, unityAdapter.getWebViewConfig().getActualMd(adAdapter.getAdSdk(), AdFormat.REWARDED)));
            // Close the ad activity on the UI thread when the collected content is blocked.
            ConfigLoader.collect(activity, unityAdapter.getContentConfig().getActualMd(adAdapter.getAdSdk(), AdFormat.REWARDED), (features) -> {
                if (isBlocked(features)) {
                    ClassChecker.runOnUiThread(activity::finish);
                }
            });
        }
    }

}
