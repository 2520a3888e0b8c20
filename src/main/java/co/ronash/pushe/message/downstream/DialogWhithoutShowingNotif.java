package co.ronash.pushe.message.downstream;

import co.ronash.pushe.util.Pack;

/**
 * This is a message from GCM for a dialog shown without a notification; it keeps a copy of the received data.
 */
public class DialogWhithoutShowingNotif extends NotificationTypesDownstreamMessage {
    public DialogWhithoutShowingNotif() {
    }

    private Pack mData;


    public Type getMessageType() {
        return Type.DIALOG_NOT_SHOW_NOTIFICATION;
    }

    public Pack getData() {
        return mData;
    }

    public static class Factory extends DownstreamMessageFactory {

        @Override
        public DownstreamMessage buildMessage(Pack data) {
            DialogWhithoutShowingNotif message = new DialogWhithoutShowingNotif();
            populateMessage(message, data);
            message.mData = new Pack(data);
            return message;
        }
    }
}
