/*
 * Contract for a task that takes a Pack and returns a Result.
 */
package co.ronash.pushe.task;

import android.content.Context;

import co.ronash.pushe.util.Pack;

public interface PusheTask {
    Result runTask(Context context, Pack data);
}
