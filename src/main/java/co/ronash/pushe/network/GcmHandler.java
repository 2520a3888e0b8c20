package co.ronash.pushe.network;

import android.content.Context;

import co.ronash.pushe.controller.DownstreamApiController;
import co.ronash.pushe.controller.controllers.NotificationController;
import co.ronash.pushe.controller.controllers.RegisterController;
import co.ronash.pushe.controller.controllers.SendPushNotifReceiversController;
import co.ronash.pushe.controller.controllers.SubscriptionController;
import co.ronash.pushe.internal.db.KeyStore;
import co.ronash.pushe.internal.db.NotifAndUpstreamMsgsDbOperation;
import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.internal.log.StatsCollector;
import co.ronash.pushe.message.ResponseMessage;
import co.ronash.pushe.message.downstream.DownstreamMessage;
import co.ronash.pushe.message.downstream.UserSentryConfigMessage;
import co.ronash.pushe.message.upstream.DeliveryMessage;
import co.ronash.pushe.message.upstream.UpstreamMessage;
import co.ronash.pushe.util.Pack;
import co.ronash.pushe.util.PackBundler;
import co.ronash.pushe.util.PusheFailedException;

import java.io.IOException;
import java.util.Map;

/**
 * Handles what FCM hands to the SDK: pushes, and the acks and errors of upstream messages
 */
public class GcmHandler {
    private Context mContext;

    public GcmHandler(Context context) {
        mContext = context;
    }

    /**
     * Each key of a push made of a letter and a number, as "t1" (see PackBundler), holds a message:
     * the number is the type code of a downstream message, or of the upstream message that a
     * response answers.
     */
    public void onMessageReceived(String from, Map<String, String> data) {
        StatsCollector.increment(mContext, StatsCollector.STAT_RECV_MESSAGES);
        Pack pack = PackBundler.stringMapToPack(data);
        for (String key : pack.keySet()) {
            int code;
            try {
                code = Integer.parseInt(key.substring(1));
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                continue; // not a message, as the courier
            }
            try {
                Pack messagePack = pack.getPack(key);
                DownstreamMessage.Type type = DownstreamMessage.Type.fromCode(code);
                if (messagePack != null && type != null)
                    handleMessage(type.getMessageFactory().buildMessage(messagePack));
                else if (messagePack != null && UpstreamMessage.Type.fromCode(code) != null)
                    handleResponse(new ResponseMessage.Factory().buildResponse(messagePack));
                else
                    throw new IllegalArgumentException("Not a known message");
            } catch (Exception e) {
                // one bad message does not keep the others of the push from being handled
                StatsCollector.increment(mContext, StatsCollector.STAT_BAD_RECV_MESSAGES);
                Logger.warning("Handling a received message failed",
                        new LogData("Key", key, "Message", data.get(key), "Error", String.valueOf(e)));
            }
        }
    }

    private void handleMessage(DownstreamMessage message) {
        if (message.isDeliveryRequired()) {
            SendManager.getInstance(mContext).send(new DeliveryMessage.Factory().buildMessage(message));
            StatsCollector.increment(mContext, StatsCollector.STAT_SENT_DELIVERIES);
        }
        DownstreamApiController controller = getController(message.getMessageType());
        if (controller != null)
            controller.handleDownstreamMessage(message);
        else if (message instanceof UserSentryConfigMessage)
            // the crash-report DSN, that Logger reads before the manifest's
            KeyStore.getInstance(mContext).putString("user_sentry_report_dsn", ((UserSentryConfigMessage) message).getUserDsnUrl());
        else
            Logger.debug("No controller for message", new LogData("Type", message.getMessageType().name()));
    }

    private DownstreamApiController getController(DownstreamMessage.Type type) {
        switch (type) {
            case NOTIFICATION:
                return new NotificationController(mContext);
            case UPDATE_SUBSCRIPTIONS:
                return new SubscriptionController(mContext);
            case SEND_PUSH_NOTIF_RECEIVERS:
                return new SendPushNotifReceiversController(mContext);
            default:
                return null;
        }
    }

    private void handleResponse(ResponseMessage response) {
        if (response == null)
            throw new IllegalArgumentException("Not a valid response");
        StatsCollector.increment(mContext, StatsCollector.STAT_RECV_RESPONSE);
        // the register response is the only one that a controller waits for; it checks the type
        new RegisterController(mContext).handleUpstreamMessageResponse(response);
    }

    public void onDeletedMessages() {
        StatsCollector.increment(mContext, StatsCollector.STAT_DELETED_MESSAGES);
        Logger.info("FCM deleted pending messages");
    }

    public void onMessageSent(String messageId) {
        StatsCollector.increment(mContext, StatsCollector.STAT_ACKED_MESSAGES);
        NotifAndUpstreamMsgsDbOperation dbOperation = NotifAndUpstreamMsgsDbOperation.getInstance(mContext);
        dbOperation.open();
        dbOperation.removeMsgByMsgId(messageId);
    }

    public void onSendError(String messageId, String error) {
        StatsCollector.increment(mContext, StatsCollector.STAT_SENT_ERRORS);
        Logger.warning("Sending upstream message failed", new LogData("Message ID", messageId, "Error", error));
        NotifAndUpstreamMsgsDbOperation dbOperation = NotifAndUpstreamMsgsDbOperation.getInstance(mContext);
        dbOperation.open();
        Pack pack = dbOperation.findMsg(messageId);
        if (pack != null) {
            dbOperation.removeMsgByMsgId(messageId);
            retrySendingMessage(pack, mContext);
        }
    }

    /**
     * Sends an upstream pack again, under a new message id
     */
    public static void retrySendingMessage(Pack pack, Context context) {
        try {
            new UpstreamSender(context).attemptSend(pack);
        } catch (IOException | PusheFailedException e) {
            Logger.warning("Sending upstream message again failed - " + e.getLocalizedMessage());
        }
    }
}
