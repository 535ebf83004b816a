// Stand-in for the cyleren SDK core, which is not served: the container its bundled receivers, job
// services and provider call, its settings (SharedPreferences), tasks (run on an executor, each run
// recorded in the settings), scheduled tasks and its SQLite tables.
package com.cyleren

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Bundle
import android.telephony.TelephonyManager
import com.cyleren.sdk.data.telephony.TelephonyPhoneStateListener
import device.DeviceCapabilities
import permissions.PermissionChecker
import resolver.UriTableResolver
import tasks.TaskHandler
import timber.log.Timber
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object AppHolder {
    @JvmField val container = ServiceContainer()
    @JvmField var binderProvider: BinderProvider? = null
}

/** Would hand out TaskSdkService's binders; the service only creates it. */
class BinderProvider

/** Unused by the stand-in; the repository the telephony listener is given. */
class TelephonyCellInfoRepository

enum class BinderType { TASK }

enum class TaskType { POWER_ON, TICK, POKE_SDK_AFTER_UPGRADE, SCHEDULE_TASK }

class ServiceContainer {
    @JvmField var uriTableResolver: UriTableResolver? = null
    @JvmField var powerOnHandler: TaskHandler? = null
    @JvmField var scheduledTaskMapper: ScheduledTaskMapper? = null
    @JvmField var pendingQueue: PendingQueue? = null
    @JvmField var serviceTaskHandler: TaskHandler? = null
    var applicationServices: Application? = null
        private set
    lateinit var settingsRepository: SdkSettings
        private set
    lateinit var databaseHelper: DatabaseHelper
        private set
    lateinit var phoneStateListener: TelephonyPhoneStateListener
        private set
    var executor: Executor = Executors.newSingleThreadExecutor()
    val jobSchedulerSupport = JobSchedulerSupport(this)
    val jobLogger: Timber.Tree get() = Timber.Forest
    val taskLogger: Timber.Tree get() = Timber.Forest
    val providerConfig get() = ProviderConfig(applicationServices!!.packageName + ".cyleren")

    /** Binds the container to the application; another application (a new process) starts afresh. */
    fun initialize(application: Application?) {
        if (application == null || application === applicationServices) return
        applicationServices = application
        settingsRepository = SdkSettings(application.getSharedPreferences("cyleren_sdk", Context.MODE_PRIVATE))
        databaseHelper = DatabaseHelper(application)
        phoneStateListener = TelephonyPhoneStateListener(
            application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?, DeviceCapabilities(),
            PermissionChecker(application), TelephonyCellInfoRepository(), settingsRepository, executor,
        )
    }

    /** Runs one SDK task: the time of its run is recorded in the settings. */
    fun runTask(type: TaskType?, extras: Bundle?) {
        type ?: return
        settingsRepository.prefs.edit().putLong("run_$type", System.currentTimeMillis()).apply()
        Timber.d("cyleren task %s ran %s", type, extras?.getString("SCHEDULE_TASK_TYPE").orEmpty())
    }
}

class SdkSettings(@JvmField val prefs: SharedPreferences) {
    /** Whether the SDK's work goes through JobScheduler rather than TaskSdkService. */
    val isEnabled get() = prefs.getBoolean("jobs", true)
    @JvmField val displayInfoAllowed = prefs.getBoolean("display_info", false)
}

class JobSchedulerSupport(private val container: ServiceContainer) {
    val isAvailable get() = container.applicationServices?.getSystemService(Context.JOB_SCHEDULER_SERVICE) != null
}

class ProviderConfig(val authority: String)

class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "cyleren_sdk.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, value TEXT, time INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        val TABLES = listOf("events")
    }
}

object BundleUtil {
    @JvmStatic fun putExecutionType(bundle: Bundle, type: TaskType) = bundle.putString("EXECUTION_TYPE", type.name)

    /** Reads the bundle's parcel now, so that a bad parcel fails here. */
    @JvmStatic fun unparcel(bundle: Bundle) {
        bundle.size()
    }
}

abstract class BaseReceiver : BroadcastReceiver() {
    @JvmField val serviceContainer = AppHolder.container

    override fun onReceive(context: Context, intent: Intent) {
        serviceContainer.initialize(context.applicationContext as Application)
        handleReceive(context, intent)
    }

    abstract fun handleReceive(context: Context, intent: Intent)
}

abstract class BasePhoneStateListener {
    abstract fun startListening()
    abstract fun stopListening()
}

/** The power-on handler: its start runs the POWER_ON task. */
class TaskRunnable(@Suppress("UNUSED_PARAMETER") kind: Int) : TaskHandler(TaskType.POWER_ON)

class TaskSettings(@JvmField val skipJobScheduler: Boolean)

class ScheduledTask(@JvmField val id: Long, @JvmField val type: String?, @JvmField val settings: TaskSettings)

class ScheduledTaskMapper {
    fun map(extras: Bundle) = ScheduledTask(
        extras.getLong("SCHEDULE_TASK_ID"), extras.getString("SCHEDULE_TASK_TYPE"),
        TaskSettings(extras.getBoolean("SKIP_JOB_SCHEDULER")),
    )
}

/** Tasks handed to TaskSdkService that have not run yet. */
class PendingQueue(@Suppress("UNUSED_PARAMETER") kind: Int) {
    @JvmField val items: MutableList<Runnable> = CopyOnWriteArrayList()
}
