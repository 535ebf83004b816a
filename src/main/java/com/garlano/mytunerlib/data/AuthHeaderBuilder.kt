package com.garlano.mytunerlib.data

/**
 * Builds and returns an auth header string by concatenating various strings
 * from the provided LocalizedStrings instance.
 *
 * @param source Provider of localized strings.
 * @return The concatenated auth header string.
 */
internal class AuthHeaderBuilder(private val source: LocalizedStrings) : Function0<String> {
    /**
     * The order matters. A separator follows the app name and ends the header, while version,
     * platform and device id are joined directly.
     */
    override fun invoke(): String {
        // Retrieve each string from the source.
        val appName = source.appName()
        val sep = source.separator()
        val version = source.version()
        val sdk = source.platform()
        val ad = source.deviceId()
        val sep2 = source.separator()

        // Concatenate strings to build the auth header.
        return appName + sep + version + sdk + ad + sep2
    }
}
