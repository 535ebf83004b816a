/*
 * Tracks a Google Ad Manager rewarded ad shown as HTML. The constructor describes the request
 * (GAM, REWARDED, the AdActivity class name, player settings keyed by the audio-track reflection
 * field), fetches the GAM manager from the registry, then calls init. createAdapter hands that
 * manager to a GamJsonAdapter. When the ad loads, a WebView is located inside the ad object by
 * reflection. When it is shown, the current activity is reported if the Google Mobile Ads activity
 * class is present.
 */
package sdk.core.web;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

public class GamRewardedAdapter extends RewardedAdapterBase {

    public GamAdManager adManager;

    public GamRewardedAdapter(@NonNull AdContext adContext) {
        super(adContext, new AdRequestConfig(
                new FeatureParams(adContext.getAdListener(), adContext.getAdUnitId(), AdSdk.GAM, AdFormat.REWARDED,
                        "com.google.android.gms.ads.AdActivity", false, new PlayerSettingsHolder(new PlayerSettings(AdSdk.GAM, AdFormat.REWARDED, AdRenderMode.UNKNOWN, adContext.getAdUnitId(), ReflectionField.GAM_REWARDED_AUDIO_TRACK, Dispatchers.getDefault(), Dispatchers.getMain(), ReflectionField.GAM_REWARDED_AUDIO_TRACK.toString(), PlayerConfigOwner.AD)))
        ), false);
        // Fetched before init, so adManager is already set when createAdapter runs. The cast
        // throws ClassCastException if the registry holds a different type for GAM rewarded.
        loadAdManager();
        init(adContext.getAdObject(), adContext.getAdInfo(), AdType.REWARDED_AD_HTML, null);
    }

    @Override
    public void createAdapter(Object ad, AdInfo2 adInfo) {
        adAdapter = new GamJsonAdapter(ad, adInfo, adManager, AdFormat.REWARDED, ReflectionField.GAM_REWARDED_JSON);
    }

    /**
     * Only re-fetches the manager. An existing GamJsonAdapter keeps the manager reference it
     * received when it was built.
     */
    @Override
    public void reload() {
        loadAdManager();
    }

    public final void loadAdManager() {
        adManager = (GamAdManager) AdSdkRegistry.getInstance().getAdapter(AdSdk.GAM, AdFormat.REWARDED);
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        Class<WebView> webViewClass = WebView.class;
        ReflectionField reflectionField = ReflectionField.GAM_REWARDED_WEBVIEW;
        // The number passed to findObject comes from the manager's rewarded WebView config,
        // selected by the adapter's SDK and the REWARDED format.
        Integer rewardedMd = adManager.getRewardedWebViewConfig().getActualMd(adAdapter.getAdSdk(), AdFormat.REWARDED);
        ReflectionUtil.findObject(reflectionField, webViewClass, ad, rewardedMd, webViewHandler::onWebViewFound);
    }

    @Override
    public void onAdShown(Object ad) {
        super.onAdShown(ad);
        // The class check keeps the report from running when the Google Mobile Ads activity class
        // is not on the classpath. The report labels its results "m8_activity" and "m8_exoplayer".
        if (ClassChecker.isClassAvailable("com.google.android.gms.ads.AdActivity")) {
            new ActivityReporter(adManager.getActivityConfig(), adManager.getExoPlayerConfig(), adManager.getContentConfig(), getAdContext().getAdUnitId(), getEventDispatcher(), adAdapter).report(ActivityTracker.getCurrentActivity(), "m8_activity", "m8_exoplayer");
        }
    }

}
