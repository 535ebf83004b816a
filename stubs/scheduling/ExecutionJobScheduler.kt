// Stand-in for the cyleren SDK core, which is not served: schedules ExecutingJobService for a task.
package scheduling

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import com.cyleren.sdk.data.task.ExecutingJobService

object ExecutionJobScheduler {
    /** Schedules the task that the extras name to run as soon as possible; the extras go with the job. */
    @JvmStatic fun schedule(context: Context, extras: Bundle) {
        val id = 1000 + "${extras.getString("EXECUTION_TYPE")}${extras.getLong("SCHEDULE_TASK_ID")}".hashCode().mod(1000)
        val job = JobInfo.Builder(id, ComponentName(context, ExecutingJobService::class.java))
            .setTransientExtras(extras)
            .setOverrideDeadline(0)
            .build()
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(job)
    }
}
