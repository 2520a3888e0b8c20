/*
 * Payload-free downstream message of type SEND_PUSH_NOTIF_RECEIVERS; its Factory ignores the given
 * pack and returns a new instance without calling populateMessage.
 */
package co.ronash.pushe.message.downstream;

import co.ronash.pushe.util.Pack;

public class SendPushNotifReceiversMessage extends DownstreamMessage {
    @Override
    public Type getMessageType() {
        return Type.SEND_PUSH_NOTIF_RECEIVERS;
    }

    public static class Factory extends DownstreamMessageFactory {
        @Override
        public DownstreamMessage buildMessage(Pack pack) {
            return new SendPushNotifReceiversMessage();
        }
    }
}
