/*
 * Runs one of two deferred tasks chosen by classId, casting the two argument slots to the types
 * that task needs. Case 0 delivers a player message to its target unless it was cancelled, marks
 * it processed even when the handler throws, and logs and rethrows an ExoPlaybackException. Any
 * other id treats the slots as a banner controller and a result callback, and answers a close
 * request according to the controller's current state. In the expanded state the banner goes back
 * into its original container and the dialog is dismissed.
 */
package androidx.media3.exoplayer

import android.view.ViewGroup
import androidx.core.view.doOnNextLayout
import androidx.media3.common.util.Log
import com.criteo.publisher.CriteoBannerMraidController
import com.criteo.publisher.adview.MraidActionResult
import com.criteo.publisher.adview.MraidState
import com.criteo.publisher.logging.LogMessage

class ExoPlayerImplInternalExternalSyntheticLambda1(
    val classId: Int,
    val arg0: Any?,
    val arg1: Any?,
) : Runnable {

    override fun run() {
        // Any classId other than 0 takes the second branch, so the arguments must match the types
        // that branch casts to, or the casts throw ClassCastException.
        when (classId) {
            0 -> {
                arg0 as ExoPlayerImplInternal
                arg1 as PlayerMessage
                try {
                    synchronized(arg1) {}
                    // A cancelled message is dropped without calling its target and without being
                    // marked processed, because this return comes before the inner try.
                    if (arg1.isCanceled) return
                    try {
                        arg1.target.handleMessage(arg1.type, arg1.payload)
                    } finally {
                        // This runs even when the handler throws, so the message is marked
                        // processed on failure too; the exception then goes on to the outer catch.
                        arg1.markAsProcessed(true)
                    }
                } catch (e: ExoPlaybackException) {
                    Log.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
                    // Wrapping the error in a RuntimeException sends it out of run() after the log
                    // line is written.
                    throw RuntimeException(e)
                }
            }
            else -> {
                val controller = arg0 as CriteoBannerMraidController
                // The callback receives the single outcome of the close request for each branch
                // below.
                val callback = arg1 as (MraidActionResult) -> Unit
                with(controller) {
                    when (mraidState) {
                        // No view changes are made while loading; only the error result is
                        // returned.
                        MraidState.LOADING -> callback(MraidActionResult.Error("Can't close in loading state", "close"))
                        MraidState.DEFAULT -> {
                            // Success is reported before the page is cleared; loading about:blank
                            // empties the banner's content but leaves the view where it is.
                            callback(MraidActionResult.Success)
                            bannerView.loadUrl("about:blank")
                        }
                        MraidState.EXPANDED -> {
                            try {
                                // A banner that is not attached to a window is not moved at all
                                // and is answered with an error.
                                if (bannerView.isAttachedToWindow) {
                                    // Remove the banner view from its current parent.
                                    (bannerView.parent as ViewGroup).removeView(bannerView)
                                    // Spot the place-holder to insert back the banner view.
                                    bannerView.parentContainer.run {
                                        // Restore its default container.
                                        addView(
                                            controller.bannerView,
                                            ViewGroup.LayoutParams(
                                                controller.placeholderView.width,
                                                controller.placeholderView.height
                                            )
                                        )
                                        // Remove the place-holder.
                                        removeView(controller.placeholderView)
                                    }

                                    // Wait for the next layout pass.
                                    bannerView.doOnNextLayout { bannerView.moveToDefaultState() }

                                    // Finally dismiss the dialog window.
                                    dialog?.dismiss()
                                    // Success is reported once the dialog is dismissed, which is
                                    // before moveToDefaultState runs on the next layout pass.
                                    callback(MraidActionResult.Success)
                                } else {
                                    callback(MraidActionResult.Error("View is detached from window", "close"))
                                }
                            } catch (e: Throwable) {
                                // Any failure while moving the view back is logged at ERROR level,
                                // together with the ad unit taken null-safely from the parent
                                // container, and is answered with an error result. This includes
                                // the parent cast to ViewGroup.
                                logger.log(
                                    LogMessage(
                                        android.util.Log.ERROR,
                                        "BannerView(${bannerView.parentContainer?.bannerAdUnit}) failed to close",
                                        e
                                    )
                                )
                                callback(MraidActionResult.Error("Banner failed to close", "close"))
                            }
                        }
                        // Closing a hidden banner is refused with an error result, and nothing is
                        // changed.
                        MraidState.HIDDEN -> callback(MraidActionResult.Error("Can't close in hidden state", "close"))
                    }
                }
            }
        }
    }
}
