package co.ronash.pushe.task.scheduler;

import android.content.Context;

import co.ronash.pushe.task.options.TaskOptions;

public interface Scheduler {

    /**
     * A general task scheduler for executing a PusheTask exactly once
     * or multiple times
     *
     * @param context the context in which this method is called
     * @param tag     identifier for Task
     * @param options options to schedule Task
     */
    void schedule(Context context, String tag, TaskOptions options);

    /**
     * cancels every task with a certain tag in the scheduler.
     *
     * @param context the context in which this method is called
     * @param tag     identifier for the Task
     */
    void cancel(Context context, String tag);
}
