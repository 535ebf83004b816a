/*
 * Runs the tick job that PowerOnReceiver schedules at boot. Each start initializes the shared
 * container and posts a TickRunnable for this service onto the container's executor, returning
 * true so the job stays active after onStartJob returns.
 */
package com.cyleren.sdk.data.task;

import ticks.TickRunnable;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.cyleren.AppHolder;
import com.cyleren.ServiceContainer;

import java.util.concurrent.Executor;

public final class TickJobService extends JobService {
    public static final int DEFAULT_CODE;

    @Override
    public boolean onStartJob(JobParameters params) {
        ServiceContainer innerDependencies = AppHolder.container;
        innerDependencies.initialize(this.getApplication());
        Executor executor = innerDependencies.getExecutor();
        executor.execute(new TickRunnable(this, 6));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Return 'true' to reschedule the job
        return true;
    }
    static {
        DEFAULT_CODE = 0;
    }
}
