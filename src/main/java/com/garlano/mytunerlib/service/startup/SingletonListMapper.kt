package com.garlano.mytunerlib.service.startup

import com.garlano.mytunerlib.s.c.PushRecord

object SingletonListMapper : Function1<PushRecord, List<PushRecord>> {
    /**
     * Every record becomes its own batch of one, so none is skipped as empty.
     */
    override fun invoke(it: PushRecord): List<PushRecord> = listOf(it)
}
