/*
 * Runnable that chooses by its construction id which static call receives the held object. Id 0
 * goes to an AdStateMonitor method, 1 flushes the app event queue, 2 goes to a_2.d, and any other
 * id goes to n6.a.
 */
package sdk.core.web;

import com.facebook.appevents.AppEventQueue;
import com.facebook.appevents.FlushReason;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

public final /* synthetic */ class SaRunnable implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;

    public /* synthetic */ SaRunnable(Object obj, int i) {
        this.$r8$classId = i;
        this.f$0 = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.$r8$classId;
        Object obj = this.f$0;
        switch (i) {
            case 0:
                AdStateMonitor.$r8$lambda$q5PcBMa6eXjSt9IlJpH2bVF5ARg((AdStateMonitor) obj);
                return;
            case 1:
                FlushReason flushReason = (FlushReason) obj;
                String str = AppEventQueue.TAG;
                // When AppEventQueue is already flagged as crashing, the flush is skipped.
                if (CrashShieldHandler.isObjectCrashing(AppEventQueue.class)) {
                    return;
                }
                try {
                    AppEventQueue.flushAndWait(flushReason);
                    return;
                } catch (Throwable th) {
                    // Any Throwable from the flush goes to CrashShieldHandler instead of
                    // propagating to the thread running this task.
                    CrashShieldHandler.handleThrowable(AppEventQueue.class, th);
                    return;
                }
            case 2:
                com.inmobi.ads.controllers.a_2.d((com.inmobi.ads.controllers.a_2) obj);
                return;
            default:
                com.inmobi.media.n6.a((com.inmobi.media.n6) obj);
                return;
        }
    }
}
