package com.garlano.mytunerlib.data

/**
 * Builds a locale token by concatenating various localized strings.
 */
internal class LocaleTokenBuilder(val source: LocalizedStrings) : Function0<String> {
    /**
     * Builds a localized token by concatenating various localized strings.
     *
     * Mappings:
     * 0. [LocalizedStrings.language] -> [String.uppercase]
     * 1. [LocalizedStrings.model] -> [String]
     * 2. [LocalizedStrings.locale] -> [String]
     * 3. [LocalizedStrings.separator] -> [String]
     * 4. [LocalizedStrings.sessionId] -> [String]
     */
    override fun invoke(): String {
        // Only the language is uppercased. A single separator sits before the session id; the
        // other parts are joined directly.
        val language = source.language().uppercase()
        val model = source.model()
        val locale = source.locale()
        val separator = source.separator()
        val sessionId = source.sessionId()

        return language + model + locale + separator + sessionId
    }
}
