package co.ronash.pushe.task.tasks;

import android.content.Context;
import android.util.Log;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.message.MessageDirection;
import co.ronash.pushe.message.MessageStore;
import co.ronash.pushe.network.UpstreamSender;
import co.ronash.pushe.task.PusheTask;
import co.ronash.pushe.task.Result;
import co.ronash.pushe.util.Pack;
import co.ronash.pushe.util.PusheFailedException;

import java.io.IOException;

public class UpstreamSendTask implements PusheTask {

    @Override
    public Result runTask(Context context, Pack data) {
        // if a null pack is passed to this task, then there is possibly something wrong
        if (data == null) {
            Logger.warning("No data given to UpstreamSendTask, possibly because of a clean data");
            return Result.FAIL;
        }

        // Get message id from the given pack
        String messageId = data.getString(Constants.getVal(""), null);

        Pack messagePack;

        try {
            // get message related to the given message id
            messagePack = MessageStore.getInstance().
                    getMessagePack(context, messageId);
        } catch (MessageStore.NoSuchPackException ex) {
            // if message is not found, something is wrong and task cannot proceed
            Logger.error("Invalid message id given for Upstream Send Task", new LogData("Message ID", messageId));
            return Result.FAIL;
        }

        // if the related message is in downstream, the task cannot proceed.
        if (!MessageDirection.UPSTREAM.name().equals(
                messagePack.getString(Constants.getVal("")))) {
            Logger.debug("Downstream message given for Upstream Send Task");
            return Result.FAIL;
        }
        try {
            // send the message to the server
            new UpstreamSender(context).attemptSend(messagePack);
        } catch (IOException | PusheFailedException e) {
            final String msg = "Sending Upstream Message failed in UpstreamSendTask class- "
                    + e.getLocalizedMessage();
            Logger.warning(msg);
            Log.e("Pushe", "Sending upstream message failed", e);
            return Result.RESCHEDULE;
        }

        // delete the related message from message store
        MessageStore.getInstance().deleteMessage(context, messageId);
        return Result.SUCCESS;
    }
}
