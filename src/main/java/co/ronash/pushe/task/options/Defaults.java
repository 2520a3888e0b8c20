/*
 * Supplies the fallback values that DefaultOptions declares for its members, and implements that
 * annotation with getters that return exactly these constants. A Defaults instance therefore
 * behaves like a DefaultOptions annotation left at every default, and annotationType reports
 * DefaultOptions.class as Annotation requires.
 */
package co.ronash.pushe.task.options;

import java.lang.annotation.Annotation;

public class Defaults implements DefaultOptions {

    public static final long DELAY = 0;

    /**
     * For a one-time task with delay 0, EvernoteScheduler turns this window of 30 into an
     * execution window from 1 to 31.
     */
    public static final long WINDOW = 30;

    public static final long PERIOD = 0;

    public static final long FLEX = 0;

    public static final int RETRY_COUNT = 3;

    public static final boolean NETWORK = false;

    public static final boolean REPLACE = true;

    public static final boolean PERSISTED = false;


    @Override
    public Class<? extends Annotation> annotationType() {
        return DefaultOptions.class;
    }

    @Override
    public long delay() {
        return DELAY;
    }

    @Override
    public long window() {
        return WINDOW;
    }

    @Override
    public long period() {
        return PERIOD;
    }

    @Override
    public long flex() {
        return FLEX;
    }

    @Override
    public int retryCount() {
        return RETRY_COUNT;
    }

    @Override
    public boolean network() {
        return NETWORK;
    }

    @Override
    public boolean replace() {
        return REPLACE;
    }

    @Override
    public boolean persisted() {
        return PERSISTED;
    }

}
