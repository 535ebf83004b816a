/*
 * Hands each job to the container's executor as a JobRunnable carrying this service and its
 * parameters. Returning true keeps the job open after onStartJob returns, and onStopJob asks for
 * no reschedule.
 */
package com.cyleren.sdk.data.task;

import runnables.JobRunnable;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.cyleren.AppHolder;

public final class NoOpJobService extends JobService {
    public static final int DEFAULT_CODE;

    @Override
    public boolean onStartJob(JobParameters params) {
        AppHolder.container.getExecutor().execute(new JobRunnable(11, this, params));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    static {
        DEFAULT_CODE = 0;
    }
}
