/*
 * Periodic, persisted task that sends a broadcast carrying the app's package name when the
 * timestamp read from KeyStore is absent or more than a day old. It reports SUCCESS either way.
 */
package co.ronash.pushe.task.tasks;

import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.db.KeyStore;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.task.PusheTask;
import co.ronash.pushe.task.Result;
import co.ronash.pushe.task.options.DefaultOptions;
import co.ronash.pushe.task.options.SingletonTask;
import co.ronash.pushe.util.Pack;

@DefaultOptions(
        period = 6 * 60 * 60 * 1000,
        persisted = true
)
@SingletonTask
public class BroadcastTask implements PusheTask {

    @Override
    public Result runTask(Context context, Pack data) {
        long lastTime = KeyStore.getInstance(context).getLong(Constants.getVal(""), 0);
        long now = System.currentTimeMillis();
        // broadcast only if no time is stored or the stored time is older than 24 hours
        if (lastTime == 0 || now - lastTime > 24 * 60 * 60 * 1000) {
            Intent intent = new Intent(
                    Constants.getVal(""));

            intent.putExtra(Constants.getVal(""),
                    context.getPackageName());
            Logger.debug("");
            context.sendBroadcast(intent);
        }
        return Result.SUCCESS;
    }
}
