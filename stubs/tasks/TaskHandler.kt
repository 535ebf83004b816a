// Stand-in for the cyleren SDK core, which is not served: runs the SDK's tasks on the container's executor.
package tasks

import android.os.Bundle
import com.cyleren.AppHolder
import com.cyleren.TaskType

open class TaskHandler(private val startType: TaskType? = null) {
    fun start() = execute(startType, null)

    open fun execute(type: TaskType?, callback: TaskCallback?) {
        val container = AppHolder.container
        container.executor.execute {
            container.runTask(type, callback?.extras)
            finished(callback)
        }
    }

    protected open fun finished(callback: TaskCallback?) {}
}

/** Gives a task its data. */
interface TaskCallback {
    val extras: Bundle?
}
