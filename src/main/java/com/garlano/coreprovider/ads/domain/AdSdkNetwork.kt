package com.garlano.coreprovider.ads.domain

/** The ad SDK that serves a configured network. */
enum class AdSdkNetwork {
    ADMOB
}
