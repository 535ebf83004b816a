package com.garlano.mytunerlib.data

/**
 * Builds a signature string based on the provided localized strings source.
 * This class combines multiple localized string values to generate a signature.
 *
 * @param source The localized strings source to construct the signature.
 */
internal class SignatureBuilder(private val source: LocalizedStrings) : Function0<String> {

    /**
     * Generates a signature by concatenating several localized strings.
     * @return The generated signature as a string.
     */
    override fun invoke(): String {
        // Only the model is uppercased. The separator appears once, between timezone and locale;
        // the rest are joined directly.
        val model = source.model().uppercase()
        val brand = source.brand()
        val sessionId = source.sessionId()
        val regionVal = source.region()
        val timezoneVal = source.timezone()
        val separatorVal = source.separator()
        val localeVal = source.locale()

        return model + brand + sessionId + regionVal + timezoneVal + separatorVal + localeVal
    }
}
