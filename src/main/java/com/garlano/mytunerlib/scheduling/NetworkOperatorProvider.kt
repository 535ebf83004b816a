/*
 * Returns the carrier name from the telephony service, or null if that service is absent or the
 * lookup throws any Throwable.
 */
package com.garlano.mytunerlib.scheduling

import android.content.Context
import android.telephony.TelephonyManager

class NetworkOperatorProvider(contextHolder: ContextOwner) : Function0<String?> {
    val contextHolder = contextHolder

    override fun invoke(): String? {
        return try {
            return (contextHolder.context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName
        } catch (e: Throwable) {
            null
        }
    }

}
