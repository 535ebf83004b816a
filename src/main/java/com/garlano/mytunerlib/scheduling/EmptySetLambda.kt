/*
 * Maps any list of stations, empty or not, to an empty job set.
 */
package com.garlano.mytunerlib.scheduling

object EmptySetLambda : (List<@JvmSuppressWildcards Station>) -> Set<@JvmSuppressWildcards StationJob> {
    override fun invoke(stations: List<Station>): Set<StationJob> = setOf()
}
