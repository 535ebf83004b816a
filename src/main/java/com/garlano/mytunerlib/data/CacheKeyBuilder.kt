package com.garlano.mytunerlib.data

/**
 * Builds a cache key string from a series of localized strings.
 * The key is formed by concatenating several localized components.
 *
 * @param source The source providing localized string values.
 * @return The generated cache key as a single concatenated string.
 */
internal class CacheKeyBuilder(private val source: LocalizedStrings) : Function0<String> {
    /**
     * Generates a cache key by combining localized string components.
     * The components include application name, separator, build, device model,
     * separator, locale, and timezone. These components are concatenated to create the key.
     *
     * @return A string representing the generated cache key.
     */
    override fun invoke(): String {
        // Collect localized strings for key construction.
        val appName = source.appName()
        // The separator is read twice. The key is app name, separator, then build and model, a
        // second separator, then locale and timezone. Reordering these steps changes every key.
        val separator = source.separator()
        val build = source.build()
        val model = source.model()
        val separator2 = source.separator()
        val loc = source.locale()
        val tz = source.timezone()

        // Construct the cache key by concatenation.
        return appName + separator + build + model + separator2 + loc + tz
    }
}
