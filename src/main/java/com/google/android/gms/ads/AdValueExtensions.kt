/*
 * Converts the ad SDK's paid-event value into the app's PaidAdValue, copying micros and currency
 * code. Any precision other than the three known ones becomes UNKNOWN.
 */
package com.google.android.gms.ads

import com.garlano.coreprovider.ads.domain.PaidAdValue

fun AdValue.toDomain(): PaidAdValue = PaidAdValue(
    valueMicros = valueMicros,
    currencyCode = currencyCode,
    precision = when (precisionType) {
        AdValue.PrecisionType.ESTIMATED -> PaidAdValue.Precision.ESTIMATED
        AdValue.PrecisionType.PUBLISHER_PROVIDED -> PaidAdValue.Precision.PUBLISHER_PROVIDED
        AdValue.PrecisionType.PRECISE -> PaidAdValue.Precision.PRECISE
        else -> PaidAdValue.Precision.UNKNOWN
    }
)
