/*
 * Adapts a GAM rewarded interstitial for an AdSession: the constructor builds the feature
 * parameters, obtains a RewardedAdHelper from AdAdapterFactory and starts loading the HTML ad.
 * Once an ad object arrives, a WebView is located in it through a reflection field and attached to
 * the web ad session. When the Google AdActivity class check passes, an AdReporter sends a report
 * using the helper's poller details. reload() fetches a fresh helper before reloading the inner
 * adapter.
 */
package sdk.core.web;

import android.webkit.WebView;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

public final class RewardedInterstitialAdapter extends AdapterBase {

    /**
     * Replaced on every loadRewardedAd call and read by createAdapter, onAdLoaded and
     * onActivityStarted.
     */
    public RewardedAdHelper rewardedAd;
    public RewardedInterstitialAdapter(AdSession adSession) {
        super(adSession, new AdapterParams(
                        new FeatureParams(adSession.getContext(),
                                adSession.getCoroutineScope(), AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL, "com.google.android.gms.ads.AdActivity", false,
                                new ParamsHolder(new AdFormatParams(AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL, null, adSession.getCoroutineScope(),
                                        ReflectionField.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK, null, null, ReflectionField.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString(), null,
                                        356, null)), 32, null)
                        )
                , false);
        // The helper is fetched before loadAd so it is already set if loading leads on to
        // createAdapter.
        loadRewardedAd();
        loadAd(adSession.getAdInfo(), adSession.getEventBus(), AdHtmlType.REWARDED_INTERSTITIAL_AD_HTML, null);
    }

    @Override
    public void createAdapter(Object loadedAdObject, AdInfo2 adInfo) {
        // The current helper and the GAM rewarded interstitial JSON field are passed into the HTML
        // adapter along with the loaded object and ad info.
        adapter = new AdHtmlAdapter(loadedAdObject, adInfo, rewardedAd, AdFormat.REWARDED_INTERSTITIAL, ReflectionField.GAM_REWARDED_INTERSTITIAL_JSON);
    }

    @Override
    public void reload() {
        // A new helper is fetched first, then the existing inner adapter reloads.
        loadRewardedAd();
        adapter.reload();
    }

    public final void loadRewardedAd() {
        rewardedAd = (RewardedAdHelper) AdAdapterFactory.getInstance().create(AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL);
    }

    @Override
    public void onAdLoaded(Object loadedAdObject) {
        super.onAdLoaded(loadedAdObject);
        ReflectionField reflectionField = ReflectionField.GAM_REWARDED_INTERSTITIAL_WEBVIEW;
        RefGenericConfigAdNetworksDetails genericDetails = rewardedAd != null ? rewardedAd.getGenericDetails() : null;
        // The md value comes from the helper's generic config for the adapter's payload format,
        // looked up under REWARDED; without a helper or generic details it stays null.
        Integer mdValue = genericDetails != null ? genericDetails.getActualMd(adapter.getPayloadFormat(), AdFormat.REWARDED) : null;
        // bindWebView searches the loaded object through the GAM webview reflection field, and the
        // callback attaches the WebView it receives to the web ad session.
        ReflectionUtil.bindWebView(reflectionField, WebView.class, loadedAdObject, mdValue, webView -> attachWebView(this, webView));
    }

    public static final void attachWebView(RewardedInterstitialAdapter adapter, WebView webView) {
        adapter.webAdSession.attachView(webView);
    }

    @Override
    public void onActivityStarted(Object activity) {
        super.onActivityStarted(activity);
        // Reports only when the AdActivity class check passes and the helper exists with poller
        // details.
        if (ClassChecker.check("com.google.android.gms.ads.AdActivity") && rewardedAd != null && rewardedAd.getPollerDetails() != null) {
            AdReporter rewardedReporter = new AdReporter(rewardedAd.getPollerDetails(),
                    rewardedAd != null ? rewardedAd.getAdNetworkConfig() : null,
                    rewardedAd != null ? rewardedAd.getAdConfig() : null,
                                getAdSession().getCoroutineScope(), getAdData(), adapter);
            // The report carries the current reporting tags plus the activity and exoplayer
            // labels.
            rewardedReporter.report(ReportingTags.get(), "t7_activity", "t7_exoplayer");
        }
    }
}
