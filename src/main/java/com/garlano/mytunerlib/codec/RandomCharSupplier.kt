package com.garlano.mytunerlib.codec

import java.util.NoSuchElementException
import kotlin.random.Random

/**
 * Supplies a random character from [StringCodec.charRange].
 *
 * It throws a [NoSuchElementException] if the random character generation fails due to invalid range values.
 */
internal object RandomCharSupplier : Function0<Char> {
    override fun invoke(): Char {
        val currentCharRange = StringCodec.charRange
        try {
            // nextInt excludes its upper bound, so the + 1 lets the range's last character be
            // picked.
            return Random.nextInt(currentCharRange.start.code, currentCharRange.last.code + 1).toChar()
        } catch (e: IllegalArgumentException) {
            // Translate `IllegalArgumentException` to `NoSuchElementException` on invalid range.
            throw NoSuchElementException(e.message)
        }
    }
}
