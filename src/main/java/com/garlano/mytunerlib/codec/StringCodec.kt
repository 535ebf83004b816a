package com.garlano.mytunerlib.codec

import com.google.gson.JsonObject
import java.util.LinkedHashMap

/**
 * Provides utilities for encoding and decoding strings using a character-based mapping system and a set of custom operations.
 */
internal object StringCodec {
    /**
     * Volatile so that a provider swapped on one thread is seen by decoders on other threads.
     */
    @Volatile
    var mapProvider: () -> Map<String, String> = MapSupplier

    val charRange by lazy(CharRangeFactory)
    /**
     * This is picked at random once per process, so encoded values split correctly only while this
     * same separator is in use.
     */
    val separatorChar by lazy(RandomCharSupplier)

    /**
     * Decodes a given string using a typed override map for building the content
     * @param override a map in which to look up the encoded content; throws if the input has no entry.
     */
    fun decodeWith(input: String, override: Map<String, String>): String {
        // This must match the key scheme in encodeMap: decimal byte values are joined, then
        // reversed. For example, "AB" gives "6566", reversed to "5656".
        val key = input
            .toByteArray()
            .map { it.toInt() }
            .joinToString("")
            .reversed()

        // A missing key throws with the input as its message. Keeping only digits, '-' and the
        // separator drops the letter filler. '-' keeps negative bytes from multibyte UTF-8.
        // Dropping empty pieces makes filler that equals the separator harmless.
        return (override[key] ?: throw Throwable(input))
            .filter { it.isDigit() || it == separatorChar || it == '-' }
            .split(separatorChar)
            .filter { it.isNotEmpty() }
            .map { it.toInt().toByte() }
            .toByteArray()
            .toString(Charsets.UTF_8)
    }

    /**
     * Decodes a given string using the current lookup map, or else throw.
     */
    fun decode(input: String) = decodeWith(input, mapProvider())

    /**
     * Decodes a given string using the current lookup map, or else return the default.
     */
    fun decodeOrDefault(input: String, default: String): String {
        // runCatching also swallows the missing-key Throwable and number parse errors, returning
        // default.
        return input
            .runCatching(::decode)
            .getOrDefault(default)
    }

    /**
     * Decodes a given integer using the current lookup map, or else throw.
     */
    fun decodeInt(input: Int) = decodeWith(input.toString(), mapProvider()).toInt()

    /**
     * Returns a new map from a JSon object, which maps its original keys to new keys and values.
     *
     * For each key in the original map, this function performs the following transformations:
     *
     * - Converts the key into a reversed string of its byte values, concatenated.
     * - Replaces the value with its byte values, each followed by the separator character unless it is the last one,
     *   and then by a random character from the character range.
     *   A random character from the range other than the separator ends the value.
     *
     * The resulting map is constructed with the reversed key as the new key and the encoded value as the new value.
     *
     * @return a [LinkedHashMap] with transformed keys and values
     */
    fun JsonObject.encodeMap(): LinkedHashMap<String, String> {
        // LinkedHashMap keeps the JsonObject key order. Keys that reduce to the same digits
        // overwrite earlier ones; byte pairs (1,12) and (11,2) both give "112".
        return keySet().associateTo(LinkedHashMap()) { key ->
            // Generate the new key by converting the original key's value to bytes, mapping each byte to its integer value,
            // joining them into a string, and then reversing this string.
            val newKey = key
                .toByteArray()
                .map { it.toInt() }
                .joinToString("")
                .reversed()

            // Generate the new value using the original value's string format,
            // converting it to bytes, mapping each byte to its value and inserting random characters and separators as needed.
            val bytes = get(key)
                .asString
                .toByteArray()
            // The final character is never the separator, so a value never ends on one.
            val lastChar = charRange.filter { char -> char != separatorChar }.random()
            // With separator 's', "AB" becomes "65s" and "66", each followed by a random letter,
            // then lastChar. An example result is "65sq66xk".
            val newValue = bytes
                .mapIndexed { index, byte ->
                    byte.toInt().toString() + if (index != bytes.lastIndex) separatorChar.toString() else ""
                }
                .flatMap { listOf(it, charRange.random()) }
                .plus(lastChar)
                .joinToString("")

            newKey to newValue
        }
    }

}
