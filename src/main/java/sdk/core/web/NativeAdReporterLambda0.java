/*
 * Runs one of three unrelated actions on its two stored objects, chosen by caseId: case 0 posts a
 * NativeAdReporter's WebView attach, case 1 opens a shared-preferences file for a
 * DeviceCacheManager, and any other id calls a_2$k.a. The fields are final, so an instance always
 * runs the same case.
 */
package sdk.core.web;

import android.content.Context;

import com.google.firebase.perf.config.DeviceCacheManager;
import com.inmobi.ads.controllers.a_2$k;

import java.lang.ref.WeakReference;

public final /* synthetic */ class NativeAdReporterLambda0 implements java.lang.Runnable {
    public final /* synthetic */ int caseId;
    public final /* synthetic */ java.lang.Object first;
    public final /* synthetic */ java.lang.Object second;
    public /* synthetic */ NativeAdReporterLambda0(int i, java.lang.Object obj, java.lang.Object obj2) {
        this.caseId = i;
        this.first = obj;
        this.second = obj2;
    }
    public final void run() {
        switch(this.caseId) {
            case 0:
                NativeAdReporter.invokePostAttachWebView((NativeAdReporter) this.first, (WeakReference) this.second);
                break;
            case 1:
                DeviceCacheManager manager = (DeviceCacheManager) this.first;
                Context context = (Context) this.second;
                // Preferences are opened only once and only when a context exists; mode 0 is
                // Context.MODE_PRIVATE.
                if ((manager.sharedPref == null) && (context != null)) {
                    manager.sharedPref = context.getSharedPreferences("FirebasePerfSharedPrefs", 0);
                }
                return;
            default:
                // Any caseId other than 0 or 1, negative ids included, lands here.
                a_2$k.a((com.inmobi.ads.controllers.a_2) this.first, (WeakReference) this.second);
                break;
        }
    }
}
