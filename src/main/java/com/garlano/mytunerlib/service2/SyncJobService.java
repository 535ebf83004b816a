/*
 * Each onStartJob launches a ServiceJobTask, given this service and the job parameters, and keeps
 * the resulting Job in one field. That field holds only the latest launch, so a stop cancels that
 * one.
 */
package com.garlano.mytunerlib.service2;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.garlano.mytunerlib.service.ServiceHolders;
import com.garlano.mytunerlib.service.core.urls.segments.TaskScope;

import kotlinx.coroutines.Job;

/**
 * JobService that runs its work in a coroutine and cancels that coroutine when the job is stopped.
 */
public abstract class SyncJobService extends JobService {

    public volatile Job syncJob;

    @Override
    public final boolean onStartJob(JobParameters params) {
        TaskScope scope = ServiceHolders.getService();

        syncJob = TaskScope.launch(
                scope,
                null,
                new ServiceJobTask(this, params, null),
                3
        );
        // Returning true tells the system the work is still running, so the job stays active until
        // jobFinished is called or the system stops it.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        // syncJob is volatile, so the Job written in onStartJob is visible here. It is copied into
        // a local so the null check and the cancel act on the same value.
        Job job = syncJob;
        if (job != null) {
            job.cancel(null);
        }
        // Returning false asks the system not to reschedule the stopped job.
        return false;
    }

}
