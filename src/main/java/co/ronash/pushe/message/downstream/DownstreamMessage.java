package co.ronash.pushe.message.downstream;

import co.ronash.pushe.Constants;
import co.ronash.pushe.message.Message;
import co.ronash.pushe.message.MessageDirection;
import co.ronash.pushe.util.Pack;

public abstract class DownstreamMessage extends Message {
    private boolean mDeliveryRequired;

    public abstract Type getMessageType();

    public boolean isDeliveryRequired() {
        return mDeliveryRequired;
    }

    public void setDeliveryRequired(boolean deliveryRequired) {
        mDeliveryRequired = deliveryRequired;
    }

    @Override
    public MessageDirection getMessageDirection() {
        return MessageDirection.DOWNSTREAM;
    }

    @Override
    public Pack toPack() {
        Pack pack = super.toPack();
        // MessageStore reads the type back from here
        pack.putString(Constants.getVal(""), String.valueOf(getMessageType().getTypeCode()));
        return pack;
    }

    /**
     * Downstream message types, with their codes in the push data and their factories
     */
    public enum Type {
        NOTIFICATION(1, new NotificationDownstreamMessage.Factory()),
        SYNC_APPS(2, new SyncApplicationsDownstreamMessage.Factory()),
        UPDATE_SUBSCRIPTIONS(3, new UpdateSubscriptionsDownstreamMessage.Factory()),
        SEND_PUSH_NOTIF_RECEIVERS(4, new SendPushNotifReceiversMessage.Factory()),
        DELETE_GCM_TOKEN(5, new DeleteTokenMessage.Factory()),
        CONSTANT_DEVICE_DATA(6, new ConstantDeviceDataMessage.Factory()),
        FLOATING_DEVICE_DATA(7, new FloatingDeviceDataMessage.Factory()),
        VARIABLE_DEVICE_DATA(8, new VariableDeviceDataMessage.Factory()),
        WIFI_LIST(9, new WifiListMessage.Factory()),
        MOBILE_CELL_INFO(10, new MobileCellInfotMessage.Factory()),
        CONNECTIVITY_INFO(11, new ConnectivityInfoMessage.Factory()),
        DETECT_USER_ACTIVITY(12, new DetectUserActivityMessage.Factory()),
        CHECK_IS_HIDDEN_APP(13, new CheckHiddenAppMessage.Factory()),
        NOTIF_PUBLISH_STAT(14, new NotifPublishStatMessage.Factory()),
        USER_INPUT(15, new UserInputMessage.Factory()),
        CONFIG_USER_SENTRY(16, new UserSentryConfigMessage.Factory()),
        DIALOG_NOT_SHOW_NOTIFICATION(17, new DialogWhithoutShowingNotif.Factory()),
        WEBVIEW_NOT_SHOW_NOTIFICATION(18, new WebviewWithoutShowingNotif.Factory()),
        NOTIF_AND_DEVICE_EVENTS_ON_OFF(19, new NotifAndDeviceEventsOnOffMessage.Factory()),
        // the ask-permission document is the "t27" one
        ASK_IMEI_PERMISSION(27, new AskUserPermissionMessage.Factory());

        private final int mTypeCode;
        private final DownstreamMessageFactory mMessageFactory;

        Type(int typeCode, DownstreamMessageFactory messageFactory) {
            mTypeCode = typeCode;
            mMessageFactory = messageFactory;
        }

        public int getTypeCode() {
            return mTypeCode;
        }

        public DownstreamMessageFactory getMessageFactory() {
            return mMessageFactory;
        }

        /**
         * @return the type of the code, or null for an unknown code
         */
        public static Type fromCode(int code) {
            for (Type type : values())
                if (type.mTypeCode == code)
                    return type;
            return null;
        }
    }
}
