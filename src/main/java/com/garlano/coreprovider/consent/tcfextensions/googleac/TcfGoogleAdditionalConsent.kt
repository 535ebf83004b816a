package com.garlano.coreprovider.consent.tcfextensions.googleac

/** Google's Additional Consent (IABTCF_AddtlConsent): ad tech providers outside the TCF. */
sealed interface TcfGoogleAdditionalConsent {
    /** No string to read: every provider counts as consented, or none does. */
    data class Default(val allConsented: Boolean) : TcfGoogleAdditionalConsent

    /** A decoded string: its version, the consented and (version 2) the disclosed provider ids. */
    data class Providers(val version: Int, val consented: Set<Int>, val disclosed: Set<Int>) : TcfGoogleAdditionalConsent
}
