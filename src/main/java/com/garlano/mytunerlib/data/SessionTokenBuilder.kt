package com.garlano.mytunerlib.data

/**
 * Builds a "session token" by concatenating multiple strings.
 * These strings are retrieved from the underlying source.
 *
 * @property source The source from which the session token strings are retrieved.
 */
internal class SessionTokenBuilder(private val source: LocalizedStrings) : Function0<String> {
    /**
     * Invokes the session token builder, which returns a string of concatenated values.
     * The following values are used (in order) to build the session token:
     * 0. [LocalizedStrings.packageName] provided by the [source].
     * 1. [LocalizedStrings.regionOf] applied to the [source].
     * 2. [LocalizedStrings.separatorOf] applied to the [source].
     * 3. [LocalizedStrings.country] as an uppercase string provided by the [source].
     * 4. [LocalizedStrings.manufacturer] provided by the [source].
     * 5. [LocalizedStrings.osVersion] provided by the [source].
     * 6. [LocalizedStrings.separator] provided by the [source].
     * 7. [LocalizedStrings.sdk] provided by the [source].
     * 8. [LocalizedStrings.timezone] provided by the [source].
     *
     * @return A concatenated string of session token values in order.
     */
    override fun invoke(): String {
        val appName: String = source.packageName()
        val region: String = LocalizedStrings.regionOf(source)
        // separatorOf and separator are separate calls, so the token holds two separators: one
        // after region and one after the OS version.
        val separator: String = LocalizedStrings.separatorOf(source)
        // Only the country is uppercased; every other component is used exactly as the source
        // returns it.
        val country: String = source.country().uppercase()
        val manufacturer: String = source.manufacturer()
        val osVer: String = source.osVersion()
        val separator2: String = source.separator()
        val sdkNum: String = source.sdk()
        val timezone: String = source.timezone()

        return appName + region + separator + country + manufacturer + osVer + separator2 + sdkNum + timezone
    }
}
