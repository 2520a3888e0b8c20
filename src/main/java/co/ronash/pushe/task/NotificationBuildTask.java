/*
 * Shows a stored notification message as a scheduled task and reports the publish outcome through
 * SendManager. runTask reads the message id from the task's Pack, loads the message from
 * MessageStore and hands it to NotificationController. The message is deleted only after a
 * successful build. A failed lookup reports NOTIF_FAILED, and a failed build returns RESCHEDULE.
 * sendNotifPublishStatus is public and static, so it can be called without a task instance.
 */
package co.ronash.pushe.task;

import android.content.Context;

import co.ronash.pushe.Constants;
import co.ronash.pushe.controller.controllers.NotificationController;
import co.ronash.pushe.internal.exceptions.NotificationBuildFailed;
import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.message.MessageStore;
import co.ronash.pushe.message.downstream.NotificationDownstreamMessage;
import co.ronash.pushe.network.SendManager;
import co.ronash.pushe.task.options.DefaultOptions;
import co.ronash.pushe.util.InsufficientPermissionsException;
import co.ronash.pushe.util.NetworkHelper;
import co.ronash.pushe.util.Pack;

/**
 * Asks for a persisted task that needs the network, retried up to five times, with a window of 30.
 */
@DefaultOptions(network = true, persisted = true, retryCount = 5, window = 30)
public class NotificationBuildTask implements PusheTask {

    /**
     * Status codes accepted by sendNotifPublishStatus. Any other value adds no status field to the
     * report.
     */
    public static final int NOTIF_PUBLISHED = 1;
    public static final int NOTIF_FAILED = 2;
    public static final int NOTIF_DISABLED = 3;
    public static final int NOTIF_SYSTEM_DISABLE = 4;

    @Override
    public Result runTask(Context context, Pack pack) {
        if(pack==null) {
            Logger.warning("");
            return Result.FAIL;
        }

        String id = pack.getString(Constants.getVal(""), null);
        if(id==null){
            Logger.error("");
            return Result.FAIL;
        }

        NotificationDownstreamMessage msg;
        try {
            msg = (NotificationDownstreamMessage)MessageStore.getInstance().getMessage(context, id);
            // An extra entry in the pack marks the message so its image fetch is retried when it
            // is shown.
            if(pack.getString(Constants.getVal(""))!=null)
                msg.setRetryImgFetch(true);
        } catch (MessageStore.NoSuchMessageException e) {
            Logger.error("", new LogData("", id));
            sendNotifPublishStatus(context, id, NOTIF_FAILED);
            return Result.FAIL;
        } catch (ClassCastException e){
            Logger.error("", new LogData("", id));
            sendNotifPublishStatus(context, id, NOTIF_FAILED);
            return Result.FAIL;
        }

        try {
            NotificationController notificationController = new NotificationController(context);
            notificationController.showNotificationMessage(msg);
        } catch (NotificationBuildFailed ignored) {
            return Result.RESCHEDULE;
        }
        MessageStore.getInstance().deleteMessage(context, msg);
        return Result.SUCCESS;
    }

    public static void sendNotifPublishStatus(Context context, String messageId, int status) {
        try {
            Pack pack = new Pack();
            pack.putString(Constants.getVal(""), messageId);

            switch (status) {
                case NOTIF_PUBLISHED:
                    pack.putString(Constants.getVal(""), Constants.getVal(""));
                    break;
                case NOTIF_FAILED:
                    pack.putString(Constants.getVal(""), Constants.getVal(""));
                    break;
                case NOTIF_DISABLED:
                    pack.putString(Constants.getVal(""), Constants.getVal(""));
                    break;
                case NOTIF_SYSTEM_DISABLE:
                    pack.putString(Constants.getVal(""), Constants.getVal(""));
                    break;
            }

            // Stays empty when reading the network type fails for lack of permission.
            String currentNetwork = "";
            try {
                currentNetwork = NetworkHelper.getNetworkTypeName(context);
            } catch (InsufficientPermissionsException ignored) {
            }
            // The first branch records one connection kind. Any other network type records a
            // second kind plus the network type name.
            if (Constants.getVal("").equals(currentNetwork))
                pack.putString(Constants.getVal(""), Constants.getVal(""));
            else if (!Constants.getVal("").equals(currentNetwork)) {
                pack.putString(Constants.getVal(""), Constants.getVal(""));
                pack.putString(Constants.getVal(""), currentNetwork);
            } else
                pack.putString(Constants.getVal(""), currentNetwork);

            pack.putString(Constants.getVal(""), String.valueOf(System.currentTimeMillis()));
            // Any exception while building or sending the report is swallowed, so reporting never
            // throws to the caller.
            SendManager.getInstance(context).send(Constants.getVal(""), pack);
        } catch (Exception ignored) {
        }
    }
}
