package co.ronash.pushe.task.tasks;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.Constants;
import co.ronash.pushe.action.ActionType;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.message.upstream.NotificationUpstreamMessage;
import co.ronash.pushe.network.SendManager;
import co.ronash.pushe.task.PusheTask;
import co.ronash.pushe.task.Result;
import co.ronash.pushe.util.InsufficientPermissionsException;
import co.ronash.pushe.util.NetworkHelper;
import co.ronash.pushe.util.Pack;

public class NotificationHandleTask implements PusheTask {

    @Override
    public Result runTask(Context context, Pack data) {
        cancelNotification(context, data);
        executeAction(context, data);
        sendUpstreamMessage(context, data);
        return Result.SUCCESS;
    }

    /**
     * Cancels the notification for which the button was pressed
     *
     * @param context The context of activity or service
     * @param data    The data sent by push
     */
    private void cancelNotification(Context context, Pack data) {
        Integer notificationId;
        try {
            // get the notification-id from the received push packet.
            notificationId = Integer.parseInt(data.getString(Constants.getVal("")));
        } catch (NumberFormatException e) {
            return;
        }
        // get notification manager.
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService("");

        // cancel notification.
        notificationManager.cancel(notificationId);
        String notificationType = data.getString(Constants.getVal(""), "");

        // broadcast unless the notification is of the excluded type
        if (!notificationType.equals(Constants.getVal(""))) {
            Intent cancelPutInGroup = new Intent("");
            context.sendBroadcast(cancelPutInGroup);
        }
    }

    /**
     * Executes the corresponding action for the pressed button
     *
     * @param context The context of activity or service
     * @param data    The data sent by push
     */
    private void executeAction(Context context, Pack data) {
        Pack actionPack = data.getPack(Constants.getVal(""));
        if (actionPack == null) {
            return;
        }

        String actionCode = actionPack.getString(Constants.getVal(""), null);
        if (actionCode == null) {
            return;
        }

        ActionType actionType = ActionType.fromCode(actionCode);
        if (actionType == null) {
            Logger.error("", actionCode);
            return;
        }

        actionType.getFactory().buildAction(actionPack).execute(context);
    }

    /**
     * Sends information about clicked button to the server
     *
     * @param context The context of activity or service
     * @param data    The data sent by push
     */
    private void sendUpstreamMessage(Context context, Pack data) {
        String messageId = data.getString(Constants.getVal(""), "");
        String type = data.getString(Constants.getVal(""),
                "");
        Integer buttonNum = null;
        String extraBtn = data.getString(Constants.getVal(""), null);
        try {
            if (extraBtn != null) {
                buttonNum = Integer.parseInt(extraBtn);
            }
        } catch (NumberFormatException ignored) {
        }

        if (type.equals(Constants.getVal(""))) {
            if (extraBtn == null || extraBtn.isEmpty()) {
                Intent clickOnNotification = new Intent().setAction(context.getPackageName() + Constants.getVal(""));
                context.sendBroadcast(clickOnNotification);
            } else {
                Intent clickOnNotification = new Intent();
                clickOnNotification.setAction(context.getPackageName() + Constants.getVal(""));
                clickOnNotification.putExtra(Constants.getVal(""), extraBtn);
                context.sendBroadcast(clickOnNotification);
            }

        } else if (type.equals(Constants.getVal(""))) {
            Intent clickOnNotification = new Intent().setAction(context.getPackageName() + Constants.getVal(""));
            context.sendBroadcast(clickOnNotification);
        }

        NotificationUpstreamMessage upstreamMessage = new NotificationUpstreamMessage.Factory().
                buildMessage(messageId, type, buttonNum);
        Pack upstreamDataPack = upstreamMessage.toPack();

        // put network status in pack to send to server
        String network = Constants.getVal("");
        try {
            network = NetworkHelper.getNetworkTypeName(context);
        } catch (InsufficientPermissionsException ignored) {
        }
        if (Constants.getVal("").equals(network)) {
            upstreamDataPack.putString(Constants.getVal(""),
                    Constants.getVal(""));
        } else if (!Constants.getVal("").equals(network)) {
            upstreamDataPack.putString(Constants.getVal(""),
                    Constants.getVal(""));
            upstreamDataPack.putString(Constants.getVal(""), network);
        } else {
            upstreamDataPack.putString(Constants.getVal(""), network);
        }

        SendManager.getInstance(context).send(
                Constants.getVal(""), upstreamDataPack);
    }
}
