/*
 * Robolectric tests of the bundled SDK's entry points: the boot and package-replaced receivers,
 * the job services, the content provider and the location broadcast receiver. Each test drives an
 * Android component directly and then looks for proof that a task ran. That proof is a "run_" key
 * for the task type in the "cyleren_sdk" preferences file. A @Before hook makes the container run
 * each task on the calling thread, so a task's effect can be checked as soon as the triggering
 * call returns. Scheduled work is read from the JobScheduler's pending jobs and replayed by
 * starting the named job service by hand.
 */
package com.cyleren.sdk.data

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ContentValues
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.PersistableBundle
import android.telephony.TelephonyManager
import androidx.core.os.bundleOf
import com.cyleren.AppHolder
import com.cyleren.TaskType
import com.cyleren.sdk.data.provider.SdkContentProvider
import com.cyleren.sdk.data.receiver.PackageReplacedReceiver
import com.cyleren.sdk.data.receiver.PowerOnReceiver
import com.cyleren.sdk.data.task.ExecutingJobService
import com.cyleren.sdk.data.task.NoOpJobService
import com.cyleren.sdk.data.task.SchedulingJobService
import com.cyleren.sdk.data.task.TaskSdkService
import com.cyleren.sdk.data.task.TickJobService
import com.tordato.external.signal.receivers.AppUpgradedReceiver
import de.pellatec.truth.LocationUpdates
import de.pellatec.truth.components.receiver.UpdateReceiver
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class BundledSdkTest {
    /**
     * Robolectric gives each test a fresh application, so preferences and pending jobs start empty
     * in every test.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val jobs = app.getSystemService(JobScheduler::class.java)
    /**
     * The SDK's preferences file: tests read task marks from it and seed switches such as
     * "started" and "jobs" into it before triggering receivers.
     */
    private val prefs = app.getSharedPreferences("cyleren_sdk", 0)
    /**
     * The same broadcast goes to both the tracker's upgrade receiver and the SDK's, so both see an
     * identical intent.
     */
    private val updated = Intent(Intent.ACTION_MY_PACKAGE_REPLACED)

    @Before
    fun runTasksInline() {
        // Runs each task on the calling thread, so the ran() checks right after a trigger do not
        // depend on another thread's timing.
        AppHolder.container.executor = Executor { it.run() }
    }

    /**
     * The key is "run_" followed by the type's string form; only its presence is checked, not its
     * value.
     */
    private fun ran(type: TaskType) = prefs.contains("run_$type")

    /** Starts a job service with [extras] as its transient extras; true if it finished the job. */
    private fun runJob(service: Class<out JobService>, extras: Bundle): Boolean {
        // create() runs onCreate so the service is ready; the shadow then records whether
        // jobFinished was called.
        val s = Robolectric.buildService(service).create().get()
        // Only the extras carry data here; the remaining arguments are null, false, zero or an
        // empty persistable bundle.
        s.onStartJob(JobParameters(null, null, 1, PersistableBundle(), extras, null, 0, false, false, false, null, null, null))
        return shadowOf(s).isJobFinished
    }

    @Test
    fun bootSchedulesTickJobAndStartsPowerOnHandler() {
        PowerOnReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        // Job id 100 is where the boot receiver is expected to schedule the tick; !! fails the
        // test if nothing is pending under that id.
        val tick = jobs.getPendingJob(100)!!
        assertEquals(TickJobService::class.java.name, tick.service.className)
        // The tick must not start sooner than 10 000 ms, that is 10 s, after it was scheduled.
        assertEquals(10_000L, tick.minLatencyMillis)
        assertTrue(ran(TaskType.POWER_ON))
        // Runs the tick job by hand with no extras, as the scheduler would once the latency has
        // passed.
        runJob(TickJobService::class.java, Bundle())
        assertTrue(ran(TaskType.TICK))
    }

    @Test
    fun afterUpdateSdkStartsAgainAndPokeGoesThroughJob() {
        AppHolder.container.initialize(app) // as the provider does when the process starts
        // Seeds the "started" flag, the state from which the test expects the upgrade receiver to
        // bring the SDK back up.
        prefs.edit().putBoolean("started", true).commit()
        AppUpgradedReceiver().onReceive(app, updated)
        // A registered telephony listener is the evidence that the SDK started again.
        assertNotNull(shadowOf(app.getSystemService(TelephonyManager::class.java)).listener)

        PackageReplacedReceiver().onReceive(app, updated)
        // single() also asserts that the receiver scheduled exactly one job.
        val job = jobs.allPendingJobs.single()
        assertEquals(ExecutingJobService::class.java.name, job.service.className)
        // The pending job's own transient extras are replayed, so the task type reaches the
        // executing service as the scheduler would pass it.
        assertTrue(runJob(ExecutingJobService::class.java, job.transientExtras))
        assertTrue(ran(TaskType.POKE_SDK_AFTER_UPGRADE))
    }

    @Test
    fun afterUpdateWithJobsOffPokeGoesThroughService() {
        AppHolder.container.initialize(app)
        // With "jobs" set to false the poke must not use JobScheduler; the test expects a started
        // service instead.
        prefs.edit().putBoolean("jobs", false).commit()
        PackageReplacedReceiver().onReceive(app, updated)
        assertTrue(jobs.allPendingJobs.isEmpty())
        // The intent the receiver passed to startService, handed unchanged to the service built
        // next.
        val start = shadowOf(app).nextStartedService
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1, which runs the task
        // inline.
        Robolectric.buildService(TaskSdkService::class.java, start).create().startCommand(0, 1)
        assertTrue(ran(TaskType.POKE_SDK_AFTER_UPGRADE))
    }

    @Test
    fun jobServicesRunTheNamedTaskAndFinish() {
        // The scheduling service must finish its job and forward the extras into a new pending job
        // without running the task itself.
        assertTrue(runJob(SchedulingJobService::class.java, bundleOf("SCHEDULE_TASK_ID" to 7L, "SCHEDULE_TASK_TYPE" to "upload")))
        val forwarded = jobs.allPendingJobs.single().transientExtras
        assertEquals("upload", forwarded.getString("SCHEDULE_TASK_TYPE"))
        assertFalse(ran(TaskType.SCHEDULE_TASK))
        assertTrue(runJob(ExecutingJobService::class.java, forwarded))
        assertTrue(ran(TaskType.SCHEDULE_TASK))

        // Here the task is chosen by the "EXECUTION_TYPE" extra rather than by the schedule keys.
        assertTrue(runJob(NoOpJobService::class.java, bundleOf("EXECUTION_TYPE" to "TICK")))
        assertTrue(ran(TaskType.TICK))
    }

    @Test
    fun providerWritesReadsAndDeletesRowsOfTheNamedTable() {
        // setupContentProvider creates the provider and calls onCreate, as the system would on
        // first access.
        val provider = Robolectric.setupContentProvider(SdkContentProvider::class.java)
        // The authority is the package name plus ".cyleren"; the last path segment names the
        // table.
        val events = Uri.parse("content://${app.packageName}.cyleren/events")
        provider.insert(events, ContentValues().apply { put("kind", "signal_level"); put("value", "3") })
        val newValue = ContentValues().apply { put("value", "4") }
        assertEquals(1, provider.update(events, newValue, "kind = ?", arrayOf("signal_level")))
        // An unknown table path updates nothing and returns 0 instead of failing.
        assertEquals(0, provider.update(Uri.parse("content://${app.packageName}.cyleren/other"), newValue, null, null))
        provider.query(events, arrayOf("value"), null, null, null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("4", it.getString(0))
        }
        // With no selection, delete removes every row of the table, here the single inserted row.
        assertEquals(1, provider.delete(events, null, null))
    }

    @Test
    fun locationBroadcastHandsOnTheNewestFix() {
        fun fix(time: Long) = Location("gps").apply { this.time = time }
        // Three fixes are sent, two in the batch extra and one in the single-location extra; the
        // newest by time, 2500, is expected, whichever extra holds it.
        val update = Intent("gt_receiver_action")
            .putExtra(LocationManager.KEY_LOCATIONS, arrayOf(fix(1000), fix(2500)))
            .putExtra(LocationManager.KEY_LOCATION_CHANGED, fix(2000))
        UpdateReceiver().onReceive(app, update)
        // The flow's value is nullable, so the first non-null one is awaited; the 5-second bound
        // makes a missing update fail instead of hang.
        val handedOn = runBlocking { withTimeout(5_000) { LocationUpdates.latest.filterNotNull().first() } }
        assertEquals(2500L, handedOn.time)
    }
}
