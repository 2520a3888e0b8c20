/*
 * Bridges one android-job run to the task system. The job keeps the tag it was created with; when
 * it runs, it hands that tag to TaskManager and translates the task's Result into the job
 * library's Result.
 */
package co.ronash.pushe.task.scheduler.evernote;

import android.support.annotation.NonNull;

import co.ronash.pushe.internal.log.ExceptionCatcher;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.task.TaskManager;

import com.evernote.android.job.Job;

class EvernoteJobAdapter extends Job {

    private String mTag;

    public EvernoteJobAdapter(String tag) {
        mTag = tag;
    }

    @Override
    @NonNull
    protected Job.Result onRunJob(@NonNull Job.Params params) {
        Logger.initialize(getContext());
        ExceptionCatcher.makePusheDefaultExceptionCatcher(getContext());
        co.ronash.pushe.task.Result result = TaskManager.getInstance(getContext()).handleScheduledTask(mTag);
        // FAIL, SUCCESS and RESCHEDULE map one to one, and any other value falls through to
        // FAILURE.
        switch (result) {
            case FAIL:
                return Result.FAILURE;
            case SUCCESS:
                return Result.SUCCESS;
            case RESCHEDULE:
                return Result.RESCHEDULE;
        }
        return Result.FAILURE;
    }
}
