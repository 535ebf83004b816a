/*
 * Builds network identity records and snapshots of visible cells from a telephony source.
 * getCurrentNetwork reads the operator code and name and turns them into a NetworkInfo.
 * fetchWithTimeout obtains cell info through an async callback or a direct query and bounds the
 * wait. The registrars in this package use the shared executor and the looper-backed dispatcher.
 */
package com.garlano.mytunerlib.telemetry.cell

import android.os.Handler
import android.os.Looper
import android.telephony.CellInfo
import com.garlano.mytunerlib.common.executors.ExecutorProvider
import com.garlano.mytunerlib.data.db.entity.network.NetworkInfo
import com.garlano.mytunerlib.s.DefaultSource
import com.garlano.mytunerlib.providers.TelephonySource
import com.garlano.mytunerlib.measurement.TelephonyCellInfoSource
import com.garlano.mytunerlib.utils.DateFormatter
import com.garlano.mytunerlib.utils.ErrorLogger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.android.HandlerDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.ExecutorService

class NetworkInfoProvider(
    @JvmField val telephonyProvider: TelephonySource,
    @JvmField val enabledCheck: () -> Boolean,
    @JvmField val looper: Looper,
) {
    /**
     * The Handler is built on first use only, such as when PhoneStateRegistrar creates its
     * listener on this looper.
     */
    @JvmField
    val handlerContext: Lazy<HandlerDispatcher> = lazy {
        Handler(looper).asCoroutineDispatcher()
    }
    /**
     * Callbacks from requestCellInfoUpdate run on this executor, both here and in
     * CallbackRegistrationProducer.
     */
    @JvmField
    val executor: ExecutorService = ExecutorProvider.create()
    @JvmField
    val callbackSupported: () -> Boolean = CellInfoCallbackSupport
    @JvmField
    val timeoutPolicy: () -> Any? = TimeoutPolicy

    fun getCurrentNetwork(): NetworkInfo? {
        val source = DefaultSource
        // A failed read or an absent telephonyManager returns null at once, before the operator
        // name is read. A failure reading the name only leaves it null.
        val mccMnc =
            runCatching {
                with(telephonyProvider as TelephonyCellInfoSource) {
                    telephonyManager?.networkOperator
                }
            }.onFailure { ErrorLogger.log(it) }.getOrNull() ?: return null
        val operatorName =
            runCatching {
                with(telephonyProvider as TelephonyCellInfoSource) {
                    telephonyManager?.networkOperatorName
                }
            }.onFailure { ErrorLogger.log(it) }.getOrNull()
        // For example, "310260" splits into MCC "310" and MNC "260". A blank code yields null.
        return if (mccMnc.isNotBlank()) {
            // The operator code is the 3-digit MCC followed by the MNC
            val mcc = mccMnc.substring(0, 3)
            val mnc = mccMnc.substring(3)
            val now = System.currentTimeMillis()
            val timestamp = System.currentTimeMillis()
            NetworkInfo(
                0L,
                "radio_detail",
                now,
                DateFormatter.format(now),
                mcc,
                mnc,
                timestamp,
                false,
                source,
                operatorName,
            )
        } else {
            null
        }
    }

    suspend fun fetchWithTimeout(): List<CellInfo?> {
        // When disabled, the method returns without touching telephony.
        if (!enabledCheck()) {
            return emptyList()
        }

        // Null implies empty list (timeout/failure)
        val result = CompletableDeferred<List<CellInfo?>?>()
        // If callbacks are supported, CellInfoResultHandler completes the deferred later on the
        // executor. Otherwise getAllCellInfo fills it right away.
        if (callbackSupported()) {
            try {
                with(telephonyProvider as TelephonyCellInfoSource) {
                    requestCellInfoUpdate(
                        executor,
                        CellInfoResultHandler(result),
                    )
                }
            } catch (e: NullPointerException) {
                result.complete(emptyList())
                ErrorLogger.log(e)
            }
        } else {
            result.complete(
                with(telephonyProvider as TelephonyCellInfoSource) {
                    getAllCellInfo()
                }
            )
        }
        // If the deferred is still incomplete after 18326 ms, or holds null, the caller gets an
        // empty list.
        return withTimeoutOrNull(18326L) { result.await() } ?: emptyList()
    }
}
