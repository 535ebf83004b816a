package com.garlano.mytunerlib.data

/**
 * Builds a checksum by concatenating various related strings, such as brand, app name,
 * platform, device ID, OS version, session ID and separator.
 *
 * @property source A localized strings provider that supplies the necessary information.
 */
internal class ChecksumBuilder(private val source: LocalizedStrings) : Function0<String> {
    /**
     * Generates a checksum string based on the information provided by the source.
     * The checksum is composed by appending the uppercase brand, app name, platform, device ID,
     * OS version, session ID, separator and the app name again.
     *
     * @return A checksum string consisting of the appended source information.
     */
    override fun invoke(): String {
        // Only the brand is uppercased; the other components are used as returned.
        val brand = source.brand().uppercase()
        val appNameVal = source.appName()
        val ver = source.platform()
        val ad = source.deviceId()
        val osVer2 = source.osVersion()
        val sessionId2 = source.sessionId()
        val bundleId2 = source.separator()
        // The app name is read again to end the checksum, so it appears twice. The separator sits
        // just before this second app name.
        val packageName = source.appName()

        return brand + appNameVal + ver + ad + osVer2 + sessionId2 + bundleId2 + packageName
    }
}
