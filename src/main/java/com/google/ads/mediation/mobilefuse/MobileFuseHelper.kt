/*
 * Shares MobileFuse SDK initialization across callers, keyed by app key. initSdk looks up a
 * per-key InitState and answers at once if that key is already INITIALIZED; otherwise it queues
 * the caller's callback. Only a call that finds the key IDLE or FAILED starts MobileFuse.init.
 * That call's success or error callback records the new state and flushes every queued callback
 * for the key with true or false. initSdkWithMultipleAppKeys chains initSdk over a set of keys one
 * at a time and reports a single combined result.
 */
package com.google.ads.mediation.mobilefuse

import android.content.Context
import com.mobilefuse.sdk.MobileFuse
import com.mobilefuse.sdk.MobileFuseSettings
import com.mobilefuse.sdk.SdkInitListener

class MobileFuseHelper {
    companion object {
        /**
         * Per-key state; a missing entry is treated as IDLE by initSdk.
         */
        private val sdkStates = mutableMapOf<String, InitState>()
        /**
         * Callbacks waiting on a key's pending init. The whole list is removed when MobileFuse
         * reports back, so each queued callback runs at most once.
         */
        private val awaitingInitListeners = mutableMapOf<String, MutableList<(Boolean) -> Unit>>()

        const val PARAM_NAME_PLACEMENT_ID = "placementId"
        const val PARAM_NAME_INITIALLY_MUTED = "initiallyMuted"
        const val PARAM_NAME_APP_KEY = "appKey"

        private fun getInitState(appKey: String): InitState? {
            return sdkStates[appKey]
        }

        fun setInitState(
            appKey: String,
            state: InitState,
        ): InitState {
            sdkStates[appKey] = state
            return state
        }

        @JvmStatic
        fun initSdk(
            context: Context,
            appKey: String,
            listener: (Boolean) -> Unit,
        ) {
            val isInitialized = getInitState(appKey) ?: InitState.IDLE

            if (isInitialized == InitState.INITIALIZED) {
                listener(true)
                return
            }

            // A caller arriving while the key is INITIALIZING only joins this list and relies on
            // the init already in flight to call it back.
            if (awaitingInitListeners[appKey] == null) {
                awaitingInitListeners[appKey] = mutableListOf()
            }
            awaitingInitListeners[appKey]?.add(listener)

            // FAILED is retried like IDLE, so a later call after an error starts a new
            // MobileFuse.init for that key.
            if (isInitialized == InitState.IDLE || isInitialized == InitState.FAILED) {
                setInitState(appKey, InitState.INITIALIZING)

                MobileFuseSettings.setSdkAdapter(
                    "admob_custom",
                    "1.9.0.0",
                )

                MobileFuse.init(context, appKey, object : SdkInitListener {
                    override fun onInitError() {
                        setInitState(appKey, InitState.FAILED)

                        synchronized(Companion) {
                            awaitingInitListeners.remove(appKey)
                                .orEmpty()
                                .forEach { action ->
                                    action(false)
                                }
                        }
                    }

                    override fun onInitSuccess() {
                        setInitState(appKey, InitState.INITIALIZED)

                        synchronized(Companion) {
                            awaitingInitListeners.remove(appKey)
                                .orEmpty()
                                .forEach { action ->
                                    action(true)
                                }
                        }
                    }
                })
            }
        }

        fun initSdkWithMultipleAppKeys(context: Context, multiAppKey: Set<String>, listener: (Boolean) -> Unit) {
            if (multiAppKey.isEmpty()) {
                listener.invoke(false)
                return
            }
            val iterator = multiAppKey.iterator()
            // Example: for keys {a, b} where a succeeds and b fails, successCount ends at 1 and
            // hasFailedKey at true, so the listener gets false.
            var successCount = 0
            var hasFailedKey = false
            // next() cannot throw here because the empty set already returned above.
            var currentKey = iterator.next()

            // Initializes the app keys one after another and reports once all of them are done.
            class MultiKeyInitState {
                fun start() {
                    initSdk(context, currentKey) { isSuccess -> onKeyInitialized(isSuccess) }
                }

                fun onKeyInitialized(isSuccess: Boolean) {
                    if (isSuccess) successCount++ else hasFailedKey = true
                    // The next key starts only from the previous key's callback, so keys are
                    // initialized one after another, never in parallel.
                    if (iterator.hasNext()) {
                        currentKey = iterator.next()
                        start()
                    } else {
                        listener(!hasFailedKey && successCount == multiAppKey.size)
                    }
                }
            }

            MultiKeyInitState().start()
        }
    }
}
