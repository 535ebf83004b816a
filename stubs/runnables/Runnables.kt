// Stand-in for the cyleren SDK core, which is not served: the runnables its job service and telephony
// listener hand to the executor.
package runnables

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.ContentValues
import com.cyleren.AppHolder
import com.cyleren.TaskType
import events.TelephonyEvent

/** Runs the task that the job's extras name, then finishes the job. */
class JobRunnable(
    @Suppress("UNUSED_PARAMETER") kind: Int,
    private val service: JobService,
    private val params: JobParameters,
) : Runnable {
    override fun run() {
        val container = AppHolder.container
        container.initialize(service.application)
        val extras = params.transientExtras
        container.runTask(extras.getString("EXECUTION_TYPE")?.let(TaskType::valueOf), extras)
        service.jobFinished(params, false)
    }
}

/** Stores a telephony event in the SDK's events table. */
class EventRunnable(private val event: TelephonyEvent, @Suppress("UNUSED_PARAMETER") kind: Int) : Runnable {
    override fun run() {
        val values = ContentValues()
        values.put("kind", event.kind)
        values.put("value", event.value)
        values.put("time", System.currentTimeMillis())
        AppHolder.container.databaseHelper.writableDatabase.insert("events", null, values)
    }
}
