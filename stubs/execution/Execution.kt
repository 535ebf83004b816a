// Stand-in for the cyleren SDK core, which is not served: the task handlers of its job services and
// service, and the callbacks that give them their data.
package execution

import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Bundle
import com.cyleren.PendingQueue
import com.cyleren.ServiceContainer
import com.cyleren.TaskType
import tasks.TaskCallback
import tasks.TaskHandler

class JobParametersCallback(val params: JobParameters) : TaskCallback {
    override val extras: Bundle? get() = params.transientExtras
}

class ExtrasCallback(override val extras: Bundle, @Suppress("UNUSED_PARAMETER") kind: Int) : TaskCallback

/** Runs a job's task and finishes the job, unless the job was stopped first. */
class JobTaskExecutor : TaskHandler() {
    @JvmField @Volatile var jobService: JobService? = null

    override fun finished(callback: TaskCallback?) {
        jobService?.jobFinished((callback as JobParametersCallback).params, false)
    }
}

object JobTaskExecutorFactory : () -> Any {
    override fun invoke(): Any = JobTaskExecutor()
}

/** Runs the service's tasks; a task still in the container's pending queue when it is emptied is dropped. */
class ServiceTaskHandler(private val container: ServiceContainer, @Suppress("UNUSED_PARAMETER") kind: Int) : TaskHandler() {
    override fun execute(type: TaskType?, callback: TaskCallback?) {
        val queue = container.pendingQueue ?: PendingQueue(0).also { container.pendingQueue = it }
        val task = Runnable { container.runTask(type, callback?.extras) }
        queue.items += task
        container.executor.execute { if (queue.items.remove(task)) task.run() }
    }
}
