/*
 * Holds one target and an integer selector and, when run, dispatches to one of three actions
 * chosen by the selector.
 */
package sdk.core.web;

import com.amazon.device.ads.DTBAdMRAIDBannerController;
import com.unity3d.ads.IUnityAdsInitializationListener;

public final /* synthetic */ class TaskRunner$$ExternalSyntheticLambda3 implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;

    public /* synthetic */ TaskRunner$$ExternalSyntheticLambda3(Object target, int classId) {
        this.$r8$classId = classId;
        this.f$0 = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // 0 runs TaskRunner.runAction on the target, 1 runs a static on
        // DTBAdMRAIDBannerController, and any other value treats the target as a Unity Ads
        // initialization listener and reports completion; a target of the wrong type for its
        // selector fails the cast.
        switch (this.$r8$classId) {
            case 0:
                TaskRunner.runAction((TaskRunner) this.f$0);
                return;
            case 1:
                DTBAdMRAIDBannerController.$r8$lambda$hbJIImXGBlX890zGQBHj4pO7SdY((DTBAdMRAIDBannerController) this.f$0);
                return;
            default:
                ((IUnityAdsInitializationListener) this.f$0).onInitializationComplete();
                return;
        }
    }
}
