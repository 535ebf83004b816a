/*
 * Runnable whose run chooses its action by the integer id given at construction. Id 0 passes the
 * held object, as a WeakReference, to ClassChecker.checkClass. Every other id treats the object as
 * a StreamVolumeManager and asks it to update its volume and notify if it changed.
 */
package sdk.core.web;

import androidx.media3.exoplayer.StreamVolumeManager;

import java.lang.ref.WeakReference;

public final /* synthetic */ class ClassCheckerRunnable implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;

    /**
     * The id must match the object's type, because run casts f$0 per case and a mismatched pair
     * throws ClassCastException.
     */
    public /* synthetic */ ClassCheckerRunnable(Object obj, int i) {
        this.$r8$classId = i;
        this.f$0 = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                ClassChecker.checkClass((WeakReference) this.f$0);
                return;
            default:
                StreamVolumeManager streamVolumeManager = (StreamVolumeManager) this.f$0;
                int clinit = StreamVolumeManager.VolumeChangeReceiver.$r8$clinit;
                streamVolumeManager.updateVolumeAndNotifyIfChanged();
                return;
        }
    }
}
