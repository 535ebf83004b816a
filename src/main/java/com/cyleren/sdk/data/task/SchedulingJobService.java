/*
 * Turns a scheduled job's transient extras into a ScheduledTask and re-dispatches it as a
 * SCHEDULE_TASK execution. The task id and type go into a new bundle, which is passed either to
 * ExecutionJobScheduler or, as intent extras, to TaskSdkService. The job itself finishes
 * synchronously, since all further work happens in whichever path receives the bundle.
 */
package com.cyleren.sdk.data.task;

import scheduling.ExecutionJobScheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyleren.AppHolder;
import com.cyleren.BundleUtil;
import com.cyleren.ScheduledTask;
import com.cyleren.ScheduledTaskMapper;
import com.cyleren.ServiceContainer;
import com.cyleren.TaskType;

public final class SchedulingJobService extends JobService {
    public SchedulingJobService() {
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Context context = this.getApplicationContext();
        Bundle transientExtras = params.getTransientExtras();
        ServiceContainer container = AppHolder.container;
        if (container.scheduledTaskMapper == null) {
            container.scheduledTaskMapper = new ScheduledTaskMapper();
        }
        ScheduledTaskMapper mapper = container.scheduledTaskMapper;
        // The mapper is created on first use and kept in the shared container for later jobs.
        ScheduledTask scheduledTask = (ScheduledTask) (mapper == null ? null : mapper).map(transientExtras);
        container.getTaskLogger();
        Bundle data = new Bundle();
        BundleUtil.putExecutionType(data, TaskType.SCHEDULE_TASK);
        data.putLong("SCHEDULE_TASK_ID", scheduledTask.id);
        data.putString("SCHEDULE_TASK_TYPE", scheduledTask.type);
        data.putString("SCHEDULE_JOB_NAME", "");
        data.putString("TASK_NAME_OVERRIDE", "");
        // A task whose settings set skipJobScheduler always goes to TaskSdkService. Otherwise the
        // JobScheduler path is taken only when the container reports it available.
        if (scheduledTask.settings.skipJobScheduler ? false : container.getJobSchedulerSupport().isAvailable()) {
            ExecutionJobScheduler.schedule(context, data);
        } else {
            Intent intent = new Intent(context, TaskSdkService.class);
            intent.putExtras(data);
            context.startService(intent);
        }

        // jobFinished with false, plus the false return, ends this job with no retry.
        this.jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
