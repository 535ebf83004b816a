/*
 * Tracks a Prebid rewarded video rendered as VAST. The request names PREBID as the SDK, while the
 * player settings take the SDK from the ad info and the player field from adConfig. A
 * PlayerConfigProvider answers getPlayerConfig and getVideoConfig, and reload refreshes the base
 * class first, then the provider. On load, a WebView is located in the ad by reflection using
 * adConfig's WebView field. On show, the ad is marked displayed, and the Prebid InterstitialVideo
 * dialog is then searched for so that player and dialog events can be dispatched.
 */
package sdk.core.web;

import android.webkit.WebView;

import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.mibefen.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.mibefen.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import kotlinx.coroutines.Dispatchers;

import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo;

public final class PrebidRewardedVastAdapter extends VastAdapterBase implements AdapterContract {

    public final PlayerConfigProvider adapter;
    public final PrebidAdConfig adConfig;

    public PrebidRewardedVastAdapter(AdContext adContext, PrebidAdConfig adConfig) {
        super(adContext, new AdRequestConfig(
                new FeatureParams(adContext.getAdListener(), adContext.getAdUnitId(), AdSdk.PREBID, AdFormat.REWARDED, null, false,
                        new PrebidPlayerParams(
                                new PlayerSettings(adContext.getAdInfo().getAdSdk(), AdFormat.REWARDED, AdRenderMode.VAST, adContext.getAdUnitId(), adConfig.getPlayerField(), Dispatchers.getDefault(), Dispatchers.getMain(), adConfig.getPlayerField().toString(), PlayerConfigOwner.PREBID)))));
        this.adConfig = adConfig;
        this.adapter = new PlayerConfigProvider(adContext);
        // Runs after adConfig and the provider are assigned, so anything init reaches can already
        // use them.
        init(adContext.getAdObject(), adContext.getAdInfo(), null);
    }

    @Override
    public void reload() {
        super.reload();
        initAdapter();
    }

    public void initAdapter() {
        adapter.reload();
    }

    @Override
    public RefPlayerConfigBase getPlayerConfig(AdRenderMode mode, PlayerConfigOwner owner) {
        return adapter.getPlayerConfig(mode, owner);
    }

    @Override
    public VideoConfig getVideoConfig() {
        return adapter.getVideoConfig();
    }

    @Override
    public void createVastAdapter(Object ad, AdInfo2 adInfo) {
        AdStore adStore = getAdContext().getAdStore();
        // adAdapter stays null when the context has no AdStore, so code reading adAdapter must
        // allow for that.
        this.adAdapter = adStore != null ? new VastAdAdapter(adStore, new PrebidExtraIdExtractor(getAdContext()), adInfo, AdType.REWARDED_AD_VAST) : null;
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
        RefGenericConfigAdNetworksDetails wvConfig = getVideoConfig().getWebViewConfig();
        // No WebView search is made when the video config has no WebView section. The search uses
        // the VAST value of that section rather than a per-SDK value.
        if (wvConfig != null) {
            ReflectionUtil.findObject(adConfig.getWebViewField(), WebView.class, ad, wvConfig.getVastMD(), webViewHandler::onWebViewFound);
        }
    }

    @Override
    public void onAdShown(Object ad) {
        // The base onAdShown is not called; marking the ad displayed and dispatching
        // ON_AD_DISPLAYED are done here instead.
        markDisplayed(getAdContext().getAdInfo().getAd());
        getEventDispatcher().dispatch(AdLifecycleEvent.ON_AD_DISPLAYED, ad);
        // Checked first so the InterstitialVideo class is used only when the Prebid rendering
        // library is on the classpath.
        if (ClassChecker.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            RefGenericConfigAdNetworksDetails config = getVideoConfig().getDialogConfig();
            if (config != null) {
                ViewCallback<InterstitialVideo> prebidDialogCallback = (video) -> {
                    // The callback receives null when reflection finds no dialog; it then only
                    // logs and dispatches nothing.
                    if (video == null) {
                        Logger2.log("Can not extract Android Dialog for " + adConfig.getDialogField() + " with MD[" + config.getVastMD() + ']', true);
                        return;
                    }
                    // Player-data-ready is dispatched before dialog-displayed, both with the same
                    // InterstitialVideo.
                    getEventDispatcher().dispatch(AdLifecycleEvent.ON_AD_PLAYER_DATA_READY, video);
                    getEventDispatcher().dispatch(AdLifecycleEvent.ON_AD_DIALOG_DISPLAYED, video);
                };
                ReflectionUtil.findObject(adConfig.getDialogField(), InterstitialVideo.class, ad, config.getVastMD(), prebidDialogCallback);
            }
        }
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // Always DO_NOT_WAIT, so this adapter never asks to be held for verification.
        return VerificationStatus.DO_NOT_WAIT;
    }
}
