/*
 * Parses comma-separated Longs after trimming each piece. A blank or non-numeric piece, including
 * empty input, throws NumberFormatException.
 */
package com.garlano.mytunerlib.parsing

import java.util.ArrayList

object LongListParser {
    fun parseLongList(input: String): ArrayList<Long> {
        val longsList = ArrayList<Long>()
        for (s in input.split(','))
            longsList.add(s.trim().toLong())
        return longsList
    }
}
