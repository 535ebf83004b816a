/*
 * Runs a job whose transient extras name a task type, handing that type to a JobTaskExecutor held
 * lazily in taskRunner, together with a callback wrapping the job parameters. The executor holds a
 * reference to this service while the job runs, and onStopJob clears it.
 */
package com.cyleren.sdk.data.task;

import execution.JobParametersCallback;
import execution.JobTaskExecutor;
import execution.JobTaskExecutorFactory;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.cyleren.AppHolder;
import com.cyleren.TaskType;

import lazy.LazyValue;

public final class ExecutingJobService extends JobService {
    public static final int DEFAULT_VALUE;
    public final LazyValue taskRunner;

    public ExecutingJobService() {
        taskRunner = new LazyValue(JobTaskExecutorFactory.INSTANCE);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // A job without transient extras returns false, so the scheduler treats it as done.
        // Otherwise the true return below keeps the job active after onStartJob returns.
        if ((params != null ? params.getTransientExtras() : null) == null) return false;

        AppHolder.container.initialize(getApplication());

        String typeStr = params.getTransientExtras().getString("EXECUTION_TYPE");
        // A missing EXECUTION_TYPE gives a null type, which is still passed on to execute.
        TaskType type = typeStr != null ? TaskType.valueOf(typeStr) : null;

        ((JobTaskExecutor) taskRunner.getValue()).jobService = this;
        ((JobTaskExecutor) taskRunner.getValue()).execute(type, new JobParametersCallback(params));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        ((JobTaskExecutor) taskRunner.getValue()).jobService = null;
        return false;
    }

    static {
        DEFAULT_VALUE = 0;
    }
}
