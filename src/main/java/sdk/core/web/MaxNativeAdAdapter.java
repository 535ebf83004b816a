/*
 * Wraps an AppLovin MAX native ad for the rest of the SDK. The ad object is held only weakly, and
 * getMaxAd recovers it as a MaxAd for the ad unit id and size. Network ad id, creative id and stop
 * are delegated to a MaxNativeAdWrapper built in the constructor from the APPLOVIN/NATIVE registry
 * adapter and the request's "placement_id" value. destroy clears the reference, releases the
 * request and destroys the wrapper. After that the id getters return null or "", and getAdSize
 * falls back to the format default.
 */
package sdk.core.web;

import android.app.Activity;
import android.view.ViewGroup;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.applovin.mediation.MaxAd;
import com.applovin.sdk.AppLovinSdkUtils;

import java.lang.ref.WeakReference;

public final class MaxNativeAdAdapter extends NativeAdapterBase {

    public final AdInfo2 adRequest;
    /**
     * Held weakly so the adapter does not keep the MAX ad alive; once the ad is collected or
     * destroy runs, getMaxAd returns null.
     */
    public WeakReference<Object> adReference;
    public MaxNativeAdWrapper adWrapper;

    @Override
    public void onAdLoaded(Object ad) {
        // Gives the wrapper its own weak reference to the loaded ad. adReference is not replaced,
        // so getMaxAd still reads the object passed to the constructor.
        if (adWrapper != null) {
            adWrapper.setAdReference(new WeakReference<Object>(ad));
        }
    }

    @Override
    public String getNetworkAdId() {
        return adWrapper != null ? adWrapper.getNetworkAdId() : null;
    }

    @Override
    public String getAdUnitId() {
        MaxAd maxAd = getMaxAd();
        String adUnitId = maxAd != null ? maxAd.getAdUnitId() : null;
        // Yields "" instead of null when the ad is gone, is not a MaxAd, or has no ad unit id.
        return adUnitId != null ? adUnitId : "";
    }

    @Override
    public ViewGroup getContainer() {
        return null;
    }

    @Override
    public String getAdSlotId() {
        return null;
    }

    @Override
    public String getPlacementId() {
        return null;
    }

    @Override
    public String getAdUnitName() {
        return adRequest.getAdUnitName();
    }

    public MaxNativeAdAdapter(Object ad, AdInfo2 adRequest) {
        this.adRequest = adRequest;
        this.adReference = new WeakReference<>(ad);
        // getSdkAdapter is called here, during construction. It always asks the registry for
        // APPLOVIN/NATIVE, whatever SDK adRequest reports.
        this.adWrapper = new MaxNativeAdWrapper(getSdkAdapter(), adRequest.getAdSdk(), AdFormat.NATIVE, adRequest.getValue("placement_id"));
    }

    public final SdkAdapter getSdkAdapter() {
        return (SdkAdapter) AdSdkRegistry.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.NATIVE);
    }

    @Override
    public String getCreativeId(Object o) {
        String creativeId = adWrapper != null ? adWrapper.getCreativeId() : null;
        // The same fallback as getAdUnitId: "" when the wrapper is destroyed or has no creative
        // id. The argument is not used.
        return creativeId != null ? creativeId : "";
    }

    @Override
    public AdType getAdType() {
        return AdType.NATIVE_AD;
    }

    @Override
    public void stop() {
        if (this.adWrapper != null) {
            this.adWrapper.stop();
        }
    }

    @Override
    public AdWrapper<Object> getAdapter() {
        return adWrapper;
    }

    @Override
    public void destroy() {
        if (adReference != null) {
            adReference.clear();
        }
        adReference = null;
        // adRequest is final and is never nulled, so release runs on every call to destroy,
        // including repeated ones.
        adRequest.release();
        if (adWrapper != null) {
            adWrapper.destroy();
        }
        adWrapper = null;
    }

    public final MaxAd getMaxAd() {
        Object ad = adReference != null ? adReference.get() : null;
        // instanceof is also false for null, which covers both an empty reference and a collected
        // ad.
        return ad instanceof MaxAd ? (MaxAd) ad : null;
    }

    @Override
    public AdSdk getSdk() {
        return AdSdk.APPLOVIN;
    }

    @Override
    public AdSize getAdSize() {
        MaxAd maxAd = getMaxAd();
        AppLovinSdkUtils.Size size = maxAd != null ? maxAd.getSize() : null;
        // For example, a MaxAd reporting 300x250 yields AdSize(300, 250). Without a MaxAd or size,
        // the NATIVE format's default size is used.
        if (size != null) {
            return new AdSize(size.getWidth(), size.getHeight());
        } else {
            return new AdSize(AdFormat.NATIVE);
        }
    }

    @Override
    public AdSdk getAdSdk() {
        // Unlike getSdk, which is fixed to APPLOVIN, this reports whatever SDK the request
        // carries.
        return adRequest.getAdSdk();
    }

    @Override
    public void onActivityAttached(Activity activity) {
    }

    @Override
    public void onResume() {

    }
}
