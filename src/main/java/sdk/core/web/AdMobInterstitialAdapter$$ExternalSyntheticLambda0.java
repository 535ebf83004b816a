/*
 * Wraps one target object and an integer selector into a Runnable, so a single class can stand for
 * two deferred actions; run() uses the selector to choose which static call receives the target.
 */
package sdk.core.web;

import com.amazon.device.ads.DTBAdMRAIDBannerController;

public final /* synthetic */ class AdMobInterstitialAdapter$$ExternalSyntheticLambda0 implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;

    public /* synthetic */ AdMobInterstitialAdapter$$ExternalSyntheticLambda0(Object target, int classId) {
        this.$r8$classId = classId;
        this.f$0 = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Selector 0 casts the target to AdMobInterstitialAdapter and runs its deferred work; any
        // other value, such as 1, treats the target as a DTBAdMRAIDBannerController, so each
        // selector must be paired with a target of the matching type or the cast throws.
        switch (this.$r8$classId) {
            case 0:
                AdMobInterstitialAdapter.runDeferred((AdMobInterstitialAdapter) this.f$0);
                return;
            default:
                DTBAdMRAIDBannerController.$r8$lambda$edhPi_trWCy_2Xuo3_5xHw5wmcQ((DTBAdMRAIDBannerController) this.f$0);
                return;
        }
    }
}
