/*
 * Base for the per-type factories. Subclasses turn received data into a message in buildMessage,
 * and populateMessage copies the shared header fields, adding welcome and update-version fields
 * for notification-type messages.
 */
package co.ronash.pushe.message.downstream;

import co.ronash.pushe.Constants;
import co.ronash.pushe.util.Pack;

public abstract class DownstreamMessageFactory {

    public abstract DownstreamMessage buildMessage(Pack data);
    public void populateMessage(DownstreamMessage message, Pack data) {
        String messageId = data.getString(Constants.getVal(""), null) ;
        message.setMessageId(messageId);
        // The delivery flag is set only when its key is present; otherwise the message keeps its
        // own default.
        if (data.containsKey(Constants.getVal(""))) {
            boolean delivery_required = data.getBool(Constants.getVal(""), false);
            message.setDeliveryRequired(delivery_required);
        }


        //For the messageTypes which do show notification Bundle
        if (message instanceof NotificationTypesDownstreamMessage) {
            String is_w = data.getString(Constants.getVal(""), "");

            if (!is_w.isEmpty() && is_w.equals(Constants.getVal(""))) {
                ((NotificationTypesDownstreamMessage) message).setIsWelcomeMsg(true);
            } else {
                ((NotificationTypesDownstreamMessage) message).setIsWelcomeMsg(false);
            }


            /** Read the app update version Code from GCM **/
            int app_update_version = data.getInt(Constants.getVal(""), -1);
            // Non-positive values, including the -1 fallback for a missing key, leave the update
            // version unset.
            if (app_update_version > 0) {
                ((NotificationTypesDownstreamMessage) message).setAppUpdateVersion(app_update_version);
            }

        }
    }
}
