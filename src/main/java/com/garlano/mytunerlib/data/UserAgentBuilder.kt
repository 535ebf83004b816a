package com.garlano.mytunerlib.data

/**
 * Constructs a user agent string using localized strings.
 *
 * @param source The source of localized strings.
 * @return A combined user agent string.
 */
internal class UserAgentBuilder(val source: LocalizedStrings) : Function0<String> {
    override fun invoke(): String {
        // Language, region and country are joined directly, with no separator between them.
        return LocalizedStrings.languageOf(source) + LocalizedStrings.regionOf(source) + LocalizedStrings.countryOf(source)
    }
}
