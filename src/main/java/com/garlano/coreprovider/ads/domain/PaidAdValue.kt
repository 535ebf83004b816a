/*
 * Reported ad revenue: a Long amount in micros, its currency code and one of four precision
 * levels.
 */
package com.garlano.coreprovider.ads.domain

data class PaidAdValue(
    val valueMicros: Long,
    val currencyCode: String,
    val precision: Precision
) {
    enum class Precision {
        UNKNOWN,
        ESTIMATED,
        PUBLISHER_PROVIDED,
        PRECISE;
    }
}
