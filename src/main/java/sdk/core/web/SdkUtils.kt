/*
 * Groups stateless helpers: a Base64 shape check, a probe for WebView cookie support, a coroutine
 * exception handler that only logs, and a population standard deviation over Long samples.
 */
package sdk.core.web

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.math.sqrt
import java.util.regex.Pattern

internal object SdkUtils {

    fun isBase64(encoded: String?): Boolean {
        // Padded Base64 always has a length divisible by 4, so a 5-character input returns false
        // before the regex runs.
        if (encoded == null || encoded.length % 4 != 0) {
            return false
        }

        val base64Pattern = Pattern.compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$")
        return base64Pattern.matcher(encoded).matches()
    }

    fun isCookieManagerAvailable(): Boolean {
        return kotlin.runCatching {
            // Any exception thrown by getInstance makes this return false.
            android.webkit.CookieManager.getInstance()
        }.isSuccess
    }

    val exceptionHandler: CoroutineExceptionHandler = object : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger2.warn("DefaultCoroutineExceptionHandler =>", verbose = true)
            Logger2.error(exception)
        }
    }


    fun standardDeviation(list: List<Long>): Long {
        if (list.isEmpty()) {
            return 0L
        }

        // The Long sum is divided as a Double, so the mean of [1, 2] is 1.5.
        val average = list.fold(0L, { l, r -> l+r }) / list.size.toDouble()
        val stdDevFunction = StdDevFunction(average)
        // The sum is divided by n, not n-1: [1, 3] has mean 2 and squared deviations 1 + 1, so 2 /
        // 2 = 1, sqrt gives 1.0, and toLong truncates to 1.
        return (sqrt(list.foldIndexed(0.0, { index, acc, el ->
            acc + stdDevFunction.squaredDeviation(el).also {
                if (index < 0) {
                    throw ArithmeticException("Count overflow has happened.")
                }
            }
        }) / list.size)).toLong()
    }

    private class StdDevFunction(private val mean: Double) {
        fun squaredDeviation(value: Long): Double {
            val diff = value - mean
            return diff * diff
        }
    }


}
