package com.garlano.mytunerlib.data

/**
 * Builds a device identifier string based on the provided LocalizedStrings source.
 * The identifier is constructed by concatenating the package name, region and country values.
 *
 * @param source Source of localized strings.
 */
internal class DeviceIdBuilder(val source: LocalizedStrings) : Function0<String> {
    override fun invoke(): String {
        // Package name, region and country are joined directly, with no separator inserted between
        // them.
        return LocalizedStrings.packageNameOf(source) + LocalizedStrings.regionOf(source) + LocalizedStrings.countryOf(source)
    }
}
