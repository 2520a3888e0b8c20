package co.ronash.pushe.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import co.ronash.pushe.internal.db.KeyStore;
import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.task.options.SingletonTask;
import co.ronash.pushe.task.options.TaskOptions;
import co.ronash.pushe.task.scheduler.Scheduler;
import co.ronash.pushe.task.scheduler.evernote.EvernoteScheduler;
import co.ronash.pushe.util.InvalidJsonException;
import co.ronash.pushe.util.Pack;

import java.util.UUID;

/**
 * Schedules tasks, runs them when the scheduler starts them, and runs them at once.
 * The scheduler gives back only a task's tag, so the task's class and data are kept under it.
 */
public class TaskManager {
    private static final String EXTRA_TASK = "co.ronash.pushe.task.TASK";
    private static final String EXTRA_DATA = "co.ronash.pushe.task.DATA";
    // the scheduler keeps the job id under the bare tag
    private static final String TASK_KEY_PREFIX = "$task#";
    private static final String TASK_CLASS = "class";
    private static final String TASK_DATA = "data";
    // retries left, or -1 for a periodic task
    private static final String TASK_RETRIES = "retries";

    private static volatile TaskManager mInstance;
    private Context mContext;
    private Scheduler mScheduler;

    private TaskManager(Context context) {
        mScheduler = new EvernoteScheduler(context);
    }

    public static TaskManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (TaskManager.class) {
                if (mInstance == null)
                    mInstance = new TaskManager(context.getApplicationContext());
            }
        }
        // as in SenderInfo, the application context is taken on each call so that none leaks
        mInstance.mContext = context.getApplicationContext();
        return mInstance;
    }

    public void scheduleTask(Class<? extends PusheTask> task) {
        scheduleTask(task, null);
    }

    /**
     * Schedules a task with its data. A {@link SingletonTask} has one tag, so that scheduling it
     * again replaces it; any other task gets a new tag each time.
     */
    public void scheduleTask(Class<? extends PusheTask> task, Pack data) {
        String tag = task.getName();
        if (!task.isAnnotationPresent(SingletonTask.class))
            tag += "#" + UUID.randomUUID();
        TaskOptions options = TaskOptions.of(task);
        Pack stored = new Pack();
        stored.putString(TASK_CLASS, task.getName());
        stored.putPack(TASK_DATA, data);
        stored.putInt(TASK_RETRIES, options.getPeriod() > 0 ? -1 : options.getRetryCount());
        KeyStore.getInstance(mContext).putPack(TASK_KEY_PREFIX + tag, stored);
        mScheduler.schedule(mContext, tag, options);
    }

    /**
     * Runs a task now on a background thread
     */
    public void asyncTask(final PusheAsyncTask task) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                runTask(task, null);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * @return an intent for {@link TaskService}, which runs the task once with the data
     */
    public Intent createTaskIntent(Class<? extends PusheTask> task, Pack data) {
        Intent intent = new Intent(mContext, TaskService.class);
        intent.putExtra(EXTRA_TASK, task.getName());
        if (data != null)
            intent.putExtra(EXTRA_DATA, data.toJson());
        return intent;
    }

    /**
     * Runs the task of an intent made by {@link #createTaskIntent}
     */
    public Result handleTaskIntent(Intent intent) {
        Pack data = null;
        try {
            data = Pack.fromJson(intent.getStringExtra(EXTRA_DATA));
        } catch (InvalidJsonException e) {
            // the task was given no data
        }
        return runTask(intent.getStringExtra(EXTRA_TASK), data);
    }

    /**
     * Runs the task that the scheduler started under the tag. A task that asks to be rescheduled
     * keeps its data, as it may have changed it, until its retries run out; a periodic task keeps
     * its data for its next runs.
     */
    public Result handleScheduledTask(String tag) {
        KeyStore keyStore = KeyStore.getInstance(mContext);
        Pack stored = keyStore.getPack(TASK_KEY_PREFIX + tag);
        if (stored == null) {
            Logger.warning("No task kept for a scheduled job", new LogData("Tag", tag));
            return Result.FAIL;
        }
        Result result = runTask(stored.getString(TASK_CLASS), stored.getPack(TASK_DATA));
        int retries = stored.getInt(TASK_RETRIES, 0);
        if (retries < 0)
            return result;
        if (result == Result.RESCHEDULE && retries > 0) {
            stored.putInt(TASK_RETRIES, retries - 1);
            keyStore.putPack(TASK_KEY_PREFIX + tag, stored);
            return result;
        }
        keyStore.delete(TASK_KEY_PREFIX + tag);
        return result == Result.RESCHEDULE ? Result.FAIL : result;
    }

    private Result runTask(String taskClass, Pack data) {
        PusheTask task;
        try {
            task = (PusheTask) Class.forName(taskClass).newInstance();
        } catch (Exception e) {
            Logger.error("Unknown task " + taskClass, e);
            return Result.FAIL;
        }
        return runTask(task, data);
    }

    private Result runTask(PusheTask task, Pack data) {
        try {
            return task.runTask(mContext, data);
        } catch (Exception e) {
            // a failing task stops alone, and does not take the host app down
            Logger.error("Task " + task.getClass().getName() + " failed", e);
            return Result.FAIL;
        }
    }
}
