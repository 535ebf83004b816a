/*
 * Builds a RequestChannel from two new, uncompleted CompletableDeferred instances on each call.
 */
package com.garlano.mytunerlib.location

import com.garlano.mytunerlib.data.RequestChannel
import kotlinx.coroutines.CompletableDeferred

object DeferredPairFactory : () -> RequestChannel {
    override fun invoke(): RequestChannel = RequestChannel(CompletableDeferred(), CompletableDeferred())
}
