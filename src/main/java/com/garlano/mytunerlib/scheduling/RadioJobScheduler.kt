/*
 * Manages one periodic JobScheduler job that is marked by a fixed key in its extras bundle.
 * Callers take an id from obtainJobId, which reuses the marked job's id or draws a random id no
 * pending job holds. They then pass that id to schedulePeriodicJob, which cancels and reschedules
 * it. The system service is fetched lazily.
 */
package com.garlano.mytunerlib.scheduling

import android.Manifest
import android.annotation.SuppressLint
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle

import kotlin.random.Random

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope

class RadioJobScheduler(private val context: Context) {

    /**
     * Resolved on first use through the jobScheduler getter, so constructing this class does not
     * touch the system service.
     */
    private val jobSchedulerLazy = lazy { context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler }

    /**
     * Only checks that the marker key is present; its value is ignored. Returns null if no pending
     * job has it.
     */
    fun findRadioJobId(): Int? =
        jobScheduler.allPendingJobs.find { it.extras.getString("com.garlano.mytunerlib.services.RadioService", null) != null }?.id

    suspend fun obtainJobId(): Int {
        val pendingJobs = jobScheduler.allPendingJobs
        val existingId = pendingJobs.find { it.extras.getString("com.garlano.mytunerlib.services.RadioService", null) != null }?.id
        if (existingId != null) return existingId
        // Reached only if no marked job exists; collects every pending id so the new id avoids
        // them all.
        val existingIds = arrayListOf<Int>()
        for (job in pendingJobs) {
            existingIds.add(job.id)
        }
        return pickUnusedJobId(existingIds)
    }

    suspend fun pickUnusedJobId(existingIds: ArrayList<Int>): Int {
        val range = 0..Int.MAX_VALUE
        val id = range.random()
        // The first random draw is kept unless a pending job holds it; otherwise draws repeat
        // until a free id appears.
        return if (existingIds.isEmpty() || !existingIds.contains(id)) {
            id
        } else {
            val deferred = CompletableDeferred<Int>()
            coroutineScope {
                var num = id
                do {
                    num = Random.nextInt(range)
                } while (existingIds.contains(num))
                deferred.complete(num)
            }
            deferred.await()
        }
    }

    @SuppressLint("NewApi")
    fun schedulePeriodicJob(jobId: Int, interval: Long, jobServiceClazz: Class<*>): Boolean {
        val jobExtras = PersistableBundle().apply {
            putString("com.garlano.mytunerlib.services.RadioService", "com.garlano.mytunerlib.services.RadioService")
        }
        val jobServiceName = ComponentName(context.applicationContext, jobServiceClazz)
        val builder = JobInfo.Builder(jobId, jobServiceName)
            .setExtras(jobExtras)
            .setPersisted(true)
            .setPeriodic(interval)
        val result = try {
            // Cancelling first removes any job already using this id before the new one is
            // scheduled.
            jobScheduler.cancel(jobId)
            jobScheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS
        } catch (e: IllegalArgumentException) {
            // Persisted jobs need RECEIVE_BOOT_COMPLETED; without it, retry as a non-persisted job
            val message = e.message ?: throw e
            val persistedString = Manifest.permission.RECEIVE_BOOT_COMPLETED.substringAfterLast(".")
            // Falls back only if the message names the permission's last segment; any other
            // failure is rethrown.
            if (!message.contains(persistedString)) throw e
            jobScheduler.cancel(jobId)
            jobScheduler.schedule(builder.setPersisted(false).build()) == JobScheduler.RESULT_SUCCESS
        }
        return result
    }

    fun cancelJob(jobId: Int) {
        jobScheduler.cancel(jobId)
    }

    val jobScheduler: JobScheduler
        get() = jobSchedulerLazy.value
}
