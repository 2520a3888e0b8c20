package co.ronash.pushe.task.options;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation to change default options for a {@link PusheTask}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface DefaultOptions {

    /**
     * Specifies the earliest time when the task can get executed.
     *
     * @return Task's delay (in seconds)
     */
    long delay() default Defaults.DELAY;

    /**
     * Specifies the latest time until when the task can get executed.
     * If the delay is set to zero, the task will start in the window
     * from immediate until window seconds.
     *
     * @return Task's window (in seconds)
     */
    long window() default Defaults.WINDOW;

    /**
     * Specifies the interval at which the task is repeated.
     *
     * @return Task's period, Zero for one times task
     */
    long period() default Defaults.PERIOD;


    /**
     * Specifies how many times a failed task may be retried.
     *
     * @return the retry count.
     */
    int retryCount() default Defaults.RETRY_COUNT;

    /**
     * The value of flex is only meaningful when {@link DefaultOptions#period()}
     * is specified (non-zero).
     *
     * @return task's flex
     */
    long flex() default Defaults.FLEX;

    /**
     * If set true, specifies that the task require the network to be
     * established in order to work properly.
     *
     * @return whether the task requires network or not.
     */
    boolean network() default Defaults.NETWORK;

    /**
     * If set to true, the task will be replaced if a task with the same
     * identifier exists in the <code>TaskScheduler</code>. Default behavior
     * is replacing the existing task.
     *
     * @return true if task is to be replaced with existing tasks.
     */
    boolean replace() default Defaults.REPLACE;

    /**
     * if set to true, the task will stay alive even after reboot.
     *
     * @return whether the task should got rescheduled after a system reboot.
     */
    boolean persisted() default Defaults.PERSISTED;

}
