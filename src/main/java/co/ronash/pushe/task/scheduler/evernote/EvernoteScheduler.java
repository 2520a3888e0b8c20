/*
 * Schedules tasks through the android-job JobManager. The constructor configures the library and
 * registers this object as the JobCreator, schedule builds a one-time or periodic JobRequest named
 * by the task tag, and create turns that tag back into an EvernoteJobAdapter when the job fires.
 * The job id returned by scheduling is stored in KeyStore under the tag, which is how cancel finds
 * the job later.
 */
package co.ronash.pushe.task.scheduler.evernote;

import android.content.Context;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.db.KeyStore;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.task.options.TaskOptions;
import co.ronash.pushe.task.scheduler.Scheduler;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

public class EvernoteScheduler implements JobCreator, Scheduler {

    public EvernoteScheduler(Context context) {
        JobManager.create(context);

        JobConfig.setLogcatEnabled(false);

        JobConfig.setForceAllowApi14(true);

        JobConfig.setApiEnabled(JobApi.GCM, false);

        JobManager.instance().addJobCreator(this);
    }

    @Override
    public void schedule(Context context, String tag, TaskOptions taskOptions) {
        JobRequest jobRequest;
        // A period of zero or less, including the DefaultOptions default of 0, gives a one-time
        // job; any positive period gives a periodic one.
        if (taskOptions.getPeriod() <= 0) {
            jobRequest = createOneTimeJob(tag, taskOptions);
        } else {
            jobRequest = createPeriodicJob(tag, taskOptions);
        }
        int jobId = jobRequest.schedule();

        // remember the job id so the task can be cancelled by its tag later
        KeyStore keyStore = KeyStore.getInstance(context);
        keyStore.putInt(tag, jobId);
    }

    private JobRequest createOneTimeJob(String tag, TaskOptions taskOptions) {
        JobRequest.Builder jobRequestBuilder = new JobRequest.Builder(tag);

        setDefaultJobOptions(jobRequestBuilder, taskOptions);

        // The start is the delay plus 1 and the end adds the window, so delay 10 with window 30
        // gives 11 to 41.
        jobRequestBuilder.setExecutionWindow(
                taskOptions.getDelay() + 1,
                taskOptions.getDelay() + 1 + taskOptions.getWindow());

        return jobRequestBuilder.build();
    }

    private JobRequest createPeriodicJob(String tag, TaskOptions taskOptions) {
        long period = taskOptions.getPeriod();
        // random extra of up to a quarter of the period
        Long jitter = (long) (int) (Math.random() * (period / 4));
        JobRequest.Builder jobRequestBuilder = new JobRequest.Builder(tag);

        setDefaultJobOptions(jobRequestBuilder, taskOptions);

        // period / 4 is integer division and the product is truncated through int, so a period of
        // 21,600,000 yields an interval from 21,600,000 up to just under 27,000,000.
        jobRequestBuilder.setPeriodic(period + jitter);

        return jobRequestBuilder.build();
    }

    private void setDefaultJobOptions(JobRequest.Builder jobRequestBuilder, TaskOptions taskOptions) {
        // The replace option goes to setUpdateCurrent, so scheduling a tag that already has a job
        // replaces that job rather than adding a second one.
        jobRequestBuilder.setUpdateCurrent(taskOptions.getReplace());

        if (taskOptions.getRequiresNetwork()) {
            jobRequestBuilder.setRequiredNetworkType(
                    JobRequest.NetworkType.CONNECTED);
        } else {
            jobRequestBuilder.setRequiredNetworkType(
                    JobRequest.NetworkType.ANY);
        }
    }

    @Override
    public void cancel(Context context, String tag) {
        KeyStore keyStore = KeyStore.getInstance(context);
        if (keyStore.contains(tag)) {

            int jobId = keyStore.getInt(tag, 0);
            // A missing id or a stored 0 means there is nothing to cancel; only positive ids reach
            // JobManager.
            if (jobId > 0) {
                JobManager.create(context).cancel(jobId);
                Logger.debug("" + jobId);
            }

        }
    }


    /**
     * Both methods build the key the same way, so isImmediate reads what setImmediate wrote, and
     * it returns false for a tag that was never set.
     */
    public static void setImmediate(Boolean value, Context context, String taskTag) {
        KeyStore.getInstance(context).putBoolean(
                Constants.getVal("") + ""
                        + taskTag, value);
    }

    public static Boolean isImmediate(Context context, String taskTag) {
        return KeyStore.getInstance(context).getBoolean(
                Constants.getVal("") + ""
                        + taskTag, false);
    }

    @Override
    public Job create(final String tag) {
        return new EvernoteJobAdapter(tag);
    }
}
