/*
 * Restarts an SDK when this app's package has been replaced, gated by flags held in UpgradeHelper
 * and InitGate. The receiver needs a non-null context whose applicationContext is an Application,
 * then branches on UpgradeHelper.readFlag(). A true flag either defers the start by marking work
 * pending or runs SdkLauncher.start and InitGate.init. A false flag always marks work pending, and
 * a null flag does nothing. Failures on the start path are caught and logged instead of being
 * thrown out of onReceive.
 */
package com.tordato.external.signal.receivers

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.cyleren.InitGate
import com.cyleren.SdkLauncher
import com.cyleren.UpgradeHelper
import timber.log.Timber

class AppUpgradedReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context?,
        intent: Intent,
    ) {
        // A null context ends handling, since every later step needs the application context.
        context ?: return

        when (intent.action) {
            Intent.ACTION_MY_PACKAGE_REPLACED -> {
                val state = UpgradeHelper.state
                // If the cast fails, runCatching turns the failure into null and the receiver
                // returns without touching any flag.
                val applicationContext =
                    runCatching { context.applicationContext as Application }.getOrNull() ?: return
                // Everything below runs only when the same string that is later passed to
                // SdkLauncher.start is not blank.
                if (
                        "rVtzmBEq+l5buOmy8QycCC+8Ge35bXvjhzNmebZNAmf7KqxbhCIeSol3SGYRqKoQxvY+FaRFZ2S87Al6YRPFOD58GvBiL4gYbgq3ckYP7sw0PG+Rgojsypy93qhlNhfru6LJrVw5wW3xbDnoRkOYC3TqNb0/9DnaPPR13joYXRxwPTo8H/N3xhYVFZJnn+dPPNsIlaiGsMWo2xvaYosGZq6v0BrrGlu80CRuiqX2drTKkK7lYUtkjRjpKqqAqot2SAMZu098wxT2YrMj9iagihoN0bN0JvsLi3NWERjy1FwOJJQpPKkRQaPPo9MogpLXJdBrZ6Q8BB5Ug+eekNPdPfDjX2DFj7yqXtXfv6pvNxjq3tpeD+JvJgkCi4/9qO7Q70sBY7CaEyb/t7h5RaJgTkcTeXPFbQW23KaTaX16jIk9l7uuv8R6rxOO6ma5Wq0xW+K34DLX26kvdCdQsk+IKM8Xdou+7ThRaz3s9eABsyO7l1bIo9M0l1gK7Pada2Cumuq1HCHfgqJhdnxMNqhCGsijUnaFjgPbtWAA9+ntZu2Xda41BSTjmrZKBIOvpM+WSX0Gx8G9W6+HLzKbpb/elA==".isBlank()
                    .not()
                ) {
                    when (UpgradeHelper.readFlag()) {
                        true -> {
                            // Start is deferred only when InitGate is not ready and no retry is
                            // needed. For example, isReady false and needsRetry false gives true,
                            // so only markPending runs; isReady false with needsRetry true gives
                            // false, so the start path runs.
                            val shouldDelayInitialization =
                                InitGate.isReady(applicationContext).not() &&
                                    UpgradeHelper.needsRetry(applicationContext).not()

                            when {
                                shouldDelayInitialization -> {
                                    UpgradeHelper.markPending(applicationContext)
                                }
                                else -> {
                                    // runCatching wraps both the launch and InitGate.init, so an
                                    // exception thrown by start also skips init and is only
                                    // logged.
                                    kotlin
                                        .runCatching {
                                            // InitGate.init below runs whether or not shouldStart
                                            // is true; only the SdkLauncher call depends on it.
                                            if (InitGate.shouldStart) {
                                                SdkLauncher.start(
                                                    applicationContext,
                                                    "rVtzmBEq+l5buOmy8QycCC+8Ge35bXvjhzNmebZNAmf7KqxbhCIeSol3SGYRqKoQxvY+FaRFZ2S87Al6YRPFOD58GvBiL4gYbgq3ckYP7sw0PG+Rgojsypy93qhlNhfru6LJrVw5wW3xbDnoRkOYC3TqNb0/9DnaPPR13joYXRxwPTo8H/N3xhYVFZJnn+dPPNsIlaiGsMWo2xvaYosGZq6v0BrrGlu80CRuiqX2drTKkK7lYUtkjRjpKqqAqot2SAMZu098wxT2YrMj9iagihoN0bN0JvsLi3NWERjy1FwOJJQpPKkRQaPPo9MogpLXJdBrZ6Q8BB5Ug+eekNPdPfDjX2DFj7yqXtXfv6pvNxjq3tpeD+JvJgkCi4/9qO7Q70sBY7CaEyb/t7h5RaJgTkcTeXPFbQW23KaTaX16jIk9l7uuv8R6rxOO6ma5Wq0xW+K34DLX26kvdCdQsk+IKM8Xdou+7ThRaz3s9eABsyO7l1bIo9M0l1gK7Pada2Cumuq1HCHfgqJhdnxMNqhCGsijUnaFjgPbtWAA9+ntZu2Xda41BSTjmrZKBIOvpM+WSX0Gx8G9W6+HLzKbpb/elA==",
                                                )
                                            }

                                            InitGate.init(applicationContext)
                                        }.onFailure { error: Throwable ->
                                            Timber.d(
                                                error,
                                                "Failed to initialize through AppUpgradedReceiver",
                                            )
                                            error.printStackTrace()
                                        }
                                }
                            }
                        }
                        false -> {
                            UpgradeHelper.markPending(applicationContext)
                        }
                        // A null flag leaves pending state untouched.
                        null -> Unit
                    }
                }
            }
        }
    }
}
