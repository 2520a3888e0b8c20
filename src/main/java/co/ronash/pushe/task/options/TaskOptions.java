package co.ronash.pushe.task.options;

import co.ronash.pushe.task.PusheTask;

/**
 * A task's options as the scheduler takes them, in milliseconds.
 * {@link DefaultOptions} gives the delay and the window in seconds, and the period in milliseconds.
 */
public class TaskOptions {
    private long mDelay;
    private long mWindow;
    private long mPeriod;
    private int mRetryCount;
    private boolean mRequiresNetwork;
    private boolean mReplace;

    public TaskOptions(DefaultOptions options) {
        mDelay = options.delay() * 1000;
        mWindow = options.window() * 1000;
        mPeriod = options.period();
        mRetryCount = options.retryCount();
        mRequiresNetwork = options.network();
        mReplace = options.replace();
    }

    /**
     * @return the options that the task's class sets with {@link DefaultOptions}, else the defaults
     */
    public static TaskOptions of(Class<? extends PusheTask> task) {
        DefaultOptions options = task.getAnnotation(DefaultOptions.class);
        return new TaskOptions(options != null ? options : new Defaults());
    }

    public long getDelay() {
        return mDelay;
    }

    public long getWindow() {
        return mWindow;
    }

    public long getPeriod() {
        return mPeriod;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public boolean getRequiresNetwork() {
        return mRequiresNetwork;
    }

    public boolean getReplace() {
        return mReplace;
    }
}
