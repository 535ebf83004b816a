/*
 * Handles the broadcast sent when this app's own package is replaced, and queues a task marked as
 * the after-upgrade poke. It builds one Bundle carrying that execution type and initializes the
 * shared container with the application context. It then routes the bundle either to
 * ExecutionJobScheduler or straight to TaskSdkService, depending on the settings flag.
 */
package com.cyleren.sdk.data.receiver

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.cyleren.AppHolder
import com.cyleren.BundleUtil
import com.cyleren.TaskType
import com.cyleren.sdk.data.task.TaskSdkService
import java.util.Objects
import scheduling.ExecutionJobScheduler

internal class PackageReplacedReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        Objects.toString(context)
        Objects.toString(intent)

        // Any other action is ignored, so the container is neither initialized nor asked to run a
        // task.
        if (Intent.ACTION_MY_PACKAGE_REPLACED == intent.action) {
            val serviceContainer = AppHolder.container
            serviceContainer.applicationServices

            val params =
                Bundle().apply {
                    BundleUtil.putExecutionType(this, TaskType.POKE_SDK_AFTER_UPGRADE)
                }

            // Called before settingsRepository.isEnabled is read in the branch below, so the
            // choice of route is made after the container is set up.
            serviceContainer.initialize(context.applicationContext as Application)

            when {
                // When enabled, the task goes through ExecutionJobScheduler; otherwise the same extras
                // start TaskSdkService directly.
                serviceContainer.settingsRepository.isEnabled ->
                    ExecutionJobScheduler.schedule(context, params)

                else ->
                    context.startService(
                        Intent(context, TaskSdkService::class.java).apply {
                            putExtras(params)
                        },
                    )
            }
        }
    }
}
