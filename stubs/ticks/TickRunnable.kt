// Stand-in for the cyleren SDK core, which is not served: the tick job's work.
package ticks

import android.app.job.JobService
import com.cyleren.AppHolder
import com.cyleren.TaskType

class TickRunnable(private val service: JobService, @Suppress("UNUSED_PARAMETER") kind: Int) : Runnable {
    override fun run() {
        AppHolder.container.apply { initialize(service.application) }.runTask(TaskType.TICK, null)
    }
}
