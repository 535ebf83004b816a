/*
 * A Runnable whose classId picks one of three actions on two untyped slots. 0 runs
 * LoadListener.onLoadResult with a RewardedAd, 1 tells a DrmSessionEventListener that DRM keys
 * were restored, and any other id passes both slots to a_2.b. The slots must hold the types that
 * the chosen branch casts to.
 */
package sdk.core.web;

import androidx.media3.exoplayer.drm.DrmSessionEventListener;

import com.google.android.gms.ads.rewarded.RewardedAd;

public final class LoadListenerLambda2 implements Runnable {
    public final int classId;
    public final Object arg0;
    public final Object arg1;

    public LoadListenerLambda2(int i, Object p0, Object p1) {
        this.classId = i;
        arg0 = p0;
        arg1 = p1;
    }

    @Override
    public final void run() {
        switch (classId) {
            case 0:
                ((LoadListener) arg0).onLoadResult((RewardedAd) arg1);
                return;
            case 1:
                final DrmSessionEventListener.EventDispatcher eventDispatcher =
                        (DrmSessionEventListener.EventDispatcher) arg0;
                DrmSessionEventListener eventListener = (DrmSessionEventListener) arg1;
                // The window index and media period id come from the dispatcher in arg0.
                eventListener.onDrmKeysRestored(eventDispatcher.windowIndex, eventDispatcher.mediaPeriodId);
                return;
            default:
                com.inmobi.ads.controllers.a_2.b((com.inmobi.ads.controllers.a_2) arg0, (com.inmobi.media.w9) arg1);
                return;
        }

    }
}
