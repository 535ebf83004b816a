/*
 * Runs one of three actions on its two stored objects, chosen by caseId. Case 0 calls
 * invokeAttachWebView, which sets up the reporter's WebView client on the calling thread; the
 * other cases call static methods on DTBAdMRAIDBannerController and AdMobInterstitialLoadCallback.
 */
package sdk.core.web;

import com.amazon.device.ads.DTBAdMRAIDBannerController;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.lang.ref.WeakReference;
import java.util.Map;

public final /* synthetic */ class NativeAdReporterLambda4 implements java.lang.Runnable {
    public final /* synthetic */ int caseId;
    public final /* synthetic */ java.lang.Object first;
    public final /* synthetic */ java.lang.Object second;
    public /* synthetic */ NativeAdReporterLambda4(int i, java.lang.Object obj, java.lang.Object obj2) {
        this.caseId = i;
        this.first = obj;
        this.second = obj2;
    }
    public final void run() {
        switch(this.caseId) {
            case 0:
                NativeAdReporter.invokeAttachWebView((NativeAdReporter) this.first, (WeakReference) this.second);
                break;
            case 1:
                DTBAdMRAIDBannerController.$r8$lambda$1DhnC57wFkPkNuQW691HrlXMhFg((DTBAdMRAIDBannerController) this.first, (Map) this.second);
                break;
            // Any caseId other than 0 or 1 lands here; the casts throw if the stored objects have
            // other types.
            default:
                AdMobInterstitialLoadCallback.$r8$lambda$dtfCaw7UIqOSDmcUqDO3o0zdE_o((AdMobInterstitialLoadCallback) this.first, (InterstitialAd) this.second);
                break;
        }
    }
}
