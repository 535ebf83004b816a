package com.garlano.mytunerlib.scheduling

import android.app.AlarmManager
import android.content.Context
import android.os.Build
import com.garlano.mytunerlib.config.SettingsHolder
import com.garlano.mytunerlib.config.alarm.AlarmIntentFactory
import com.garlano.mytunerlib.services.RadioService

/**
 * Schedules and cancels the periodic restart of [RadioService]. A new job is scheduled
 * at most once per [intervalMillis].
 */
internal class ServiceRestartScheduler(
    private val context: Context,
    private val intervalMillis: Long,
    private val settings: SettingsHolder,
) {

    /**
     * Whether no time was recorded yet, or at least [intervalMillis] has passed since [lastTime].
     */
    fun isIntervalElapsed(lastTime: Long?) =
        lastTime == null || System.currentTimeMillis() - lastTime >= intervalMillis

    /**
     * Schedules [RadioService] with the job scheduler unless a job was already scheduled
     * within the last [intervalMillis]. The time is stored when a job gets scheduled.
     *
     * @return Whether the job was scheduled.
     */
    suspend fun scheduleIfDue(jobId: Long): Boolean {
        val jobScheduler = RadioJobScheduler(context)
        // The scheduler's own id, narrowed to Int, names the job.
        val job = jobScheduler.obtainJobId().toInt()

        val store = settings.store
        val key = store.lazyProfile
        val prefs = store.prefs

        // Long.MAX_VALUE marks "never stored" and becomes null, so the first call always counts as
        // due.
        val lastTime = prefs.getLong(key, Long.MAX_VALUE).takeIf { it != Long.MAX_VALUE }
        if (!isIntervalElapsed(lastTime)) return false

        val scheduled = jobScheduler.schedulePeriodicJob(job, intervalMillis, RadioService::class.java)
        if (scheduled) {
            // The time is stored only after a successful schedule, so a failed attempt is retried
            // on the next call; commit writes before returning.
            prefs.edit().putLong(key, System.currentTimeMillis()).commit()
        }
        return scheduled
    }

    /** Cancels the restart alarm and, on Marshmallow and later, the scheduled restart job. */
    fun cancelAlarm() {
        val alarmIntentFactory = AlarmIntentFactory(context)
        // Any failure while getting or cancelling the alarm is swallowed, so the job cancellation
        // below still runs.
        runCatching {
            val alarmMgr = context.applicationContext.getSystemService(Context.ALARM_SERVICE)
                as? AlarmManager
            alarmMgr?.cancel(alarmIntentFactory.create())
        }
        // The job is cancelled only on Marshmallow and later; earlier versions only have the alarm
        // cancelled.
        if (isAtLeastMarshmallow()) {
            val jobScheduler = RadioJobScheduler(context)
            // If no radio job is found, there is nothing to cancel.
            jobScheduler.findRadioJobId()?.let { jobUid ->
                jobScheduler.cancelJob(jobUid.toInt())
            }
        }
    }

    companion object {
        @JvmStatic
        fun isAtLeastMarshmallow() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }
}
