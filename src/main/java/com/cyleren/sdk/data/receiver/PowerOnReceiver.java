/*
 * Reacts to device start-up broadcasts. When the intent action is one of three boot actions, it
 * schedules TickJobService through the JobScheduler if the container reports job scheduling as
 * available. It then starts the container's power-on task handler, creating it on first use. Any
 * other action, or a null one, is ignored. The handler is stored in the shared container, so later
 * boots in the same process reuse it.
 */
package com.cyleren.sdk.data.receiver;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.cyleren.AppHolder;
import com.cyleren.BaseReceiver;
import com.cyleren.ServiceContainer;
import com.cyleren.TaskRunnable;
import com.cyleren.sdk.data.task.TickJobService;

import tasks.TaskHandler;

public final class PowerOnReceiver extends BaseReceiver {
    @Override
    public final void handleReceive(Context context, Intent intent) {
        intent.getAction();
        String action = intent.getAction();
        if (action != null) {
            boolean isPowerOnAction = false;
            // The switch narrows by String.hashCode and then confirms with equals, so only an
            // exact match with one of the three action strings sets isPowerOnAction.
            switch (action.hashCode()) {
                case 798292259:
                    isPowerOnAction = action.equals("android.intent.action.BOOT_COMPLETED");
                    break;
                case -1417835046: {
                    isPowerOnAction = action.equals("com.htc.intent.action.QUICKBOOT_POWERON");
                    break;
                }
                case -1787487905: {
                    isPowerOnAction = action.equals("android.intent.action.QUICKBOOT_POWERON");
                    break;
                }
                default: {
                    break;
                }
            }
            if (isPowerOnAction) {
                // serviceContainer is inherited from BaseReceiver.
                ServiceContainer container = serviceContainer;
                if (container.getJobSchedulerSupport().isAvailable()) {
                    // reading the field initialises TickJobService before it is scheduled
                    int tickJobCode = TickJobService.DEFAULT_CODE;
                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
                    ComponentName componentName = new ComponentName(context, TickJobService.class);
                    // Job id 100 with a 10000 ms minimum latency and a 10001 ms override deadline
                    // makes the tick run about ten seconds after boot, whatever its constraints.
                    // Scheduling the same id again replaces a pending job. Since the job is not
                    // persisted, it does not survive a reboot, so each boot schedules it anew.
                    JobInfo.Builder builder = new JobInfo.Builder(100, componentName);
                    builder.setMinimumLatency(10000L);
                    builder.setOverrideDeadline(10001L);
                    builder.setPersisted(false);
                    // On a refusal only the logger is fetched.
                    if (jobScheduler.schedule(builder.build()) == JobScheduler.RESULT_FAILURE) {
                        AppHolder.container.getJobLogger();
                    }
                }
                // Created lazily and kept in the container, so a repeated boot broadcast in the
                // same process reuses the stored handler.
                if (container.powerOnHandler == null) {
                    container.powerOnHandler = new TaskRunnable(1);
                }
                TaskHandler innerDependency = container.powerOnHandler;
                if (innerDependency == null) {
                    innerDependency = null;
                }
                innerDependency.start();
                return;
            }
        }
        intent.getAction();
    }
}
