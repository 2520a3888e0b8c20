/*
 * Flushes every cached captured Sentry event. Any Throwable, errors included, turns into
 * RESCHEDULE so that a later run retries; otherwise the task reports SUCCESS.
 */
package co.ronash.pushe.task.tasks;

import android.content.Context;

import co.ronash.pushe.internal.log.Sentry;
import co.ronash.pushe.task.PusheTask;
import co.ronash.pushe.task.Result;
import co.ronash.pushe.util.Pack;

public class SentryReportTask implements PusheTask {
    @Override
    public Result runTask(Context context, Pack data) {
        try {
            Sentry.sendAllCachedCapturedEvents();
        } catch (Throwable t) {
            return Result.RESCHEDULE;
        }

        return Result.SUCCESS;
    }
}
