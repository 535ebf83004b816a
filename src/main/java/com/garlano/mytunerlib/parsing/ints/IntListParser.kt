/*
 * Parses comma-separated Ints, skipping pieces that are blank, non-numeric or outside Int range.
 * Empty input yields an empty list.
 */
package com.garlano.mytunerlib.parsing.ints

import java.util.ArrayList

object IntListParser {
    fun parseIntList(input: String): ArrayList<Int> {
        val intsList = kotlin.collections.ArrayList<Int>()

        for (s in input.split(','))
            s.trim().toIntOrNull()?.run(intsList::add)

        return intsList
    }
}
