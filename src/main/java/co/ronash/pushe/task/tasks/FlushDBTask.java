package co.ronash.pushe.task.tasks;

import android.content.Context;

import co.ronash.pushe.internal.db.KeyStore;
import co.ronash.pushe.internal.db.NotifAndUpstreamMsgsDbOperation;
import co.ronash.pushe.internal.db.ScheduledDataDbOperation;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.network.UpstreamSender;
import co.ronash.pushe.task.PusheTask;
import co.ronash.pushe.task.Result;
import co.ronash.pushe.task.options.DefaultOptions;
import co.ronash.pushe.task.options.SingletonTask;
import co.ronash.pushe.util.ListPack;
import co.ronash.pushe.util.Pack;
import co.ronash.pushe.util.PusheFailedException;

import java.io.IOException;
import java.util.Map;

/**
 * Sends the data waiting in the scheduled data table upstream in one message, its lists under
 * their types, and empties the table; upstream messages older than a day are retried, then removed
 */
@DefaultOptions(period = 60 * 60 * 1000, network = true, persisted = true)
@SingletonTask
public class FlushDBTask implements PusheTask {
    @Override
    public Result runTask(Context context, Pack data) {
        NotifAndUpstreamMsgsDbOperation msgsDbOperation = NotifAndUpstreamMsgsDbOperation.getInstance(context);
        msgsDbOperation.open();
        try {
            msgsDbOperation.removeOutDatedMsg();
        } catch (RuntimeException e) {
            // a stored pack whose try count cannot be read stops the retry, not the flush
            Logger.warning("Removing outdated upstream messages failed - " + e);
        }
        ScheduledDataDbOperation dbOperation = new ScheduledDataDbOperation(context);
        Map<String, ListPack> scheduledData = dbOperation.selectAllData();
        if (scheduledData.isEmpty())
            return Result.SUCCESS;

        Pack upstreamPack = new Pack();
        for (Map.Entry<String, ListPack> entry : scheduledData.entrySet())
            upstreamPack.putListPack(entry.getKey(), entry.getValue());
        try {
            new UpstreamSender(context).attemptSend(upstreamPack);
        } catch (IOException | PusheFailedException e) {
            Logger.warning("Sending the scheduled data failed - " + e.getLocalizedMessage());
            return Result.RESCHEDULE;
        }
        dbOperation.deleteAllData();
        KeyStore.getInstance(context).putInt("_$_sch_total_size", 0);
        return Result.SUCCESS;
    }
}
