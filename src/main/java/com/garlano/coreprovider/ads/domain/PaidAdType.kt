/*
 * Tags each paid-impression event with the ad format that earned it.
 */
package com.garlano.coreprovider.ads.domain

enum class PaidAdType {
    BANNER,
    INTERSTITIAL,
    APP_OPEN,
    NATIVE
}
