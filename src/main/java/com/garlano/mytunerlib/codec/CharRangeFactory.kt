package com.garlano.mytunerlib.codec

/**
 * Produces the character range from the first letter of "ArrayIndexOutOfBoundsException" to the first letter of
 * "ZipEntry", both in lowercase.
 */
internal object CharRangeFactory : Function0<CharRange> {
    /**
     * Yields 'a'..'z' inclusive; both ends are lowercase letters, so the range is never empty.
     */
    override fun invoke(): CharRange {
        val start = "ArrayIndexOutOfBoundsException".lowercase().first()
        val end = "ZipEntry".lowercase().first()

        return start..end
    }
}
