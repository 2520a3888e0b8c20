package co.ronash.pushe.message.downstream;

import co.ronash.pushe.util.Pack;

/**
 * This is a Gcm message asking for the notification publish stats
 */
public class NotifPublishStatMessage extends DownstreamMessage {
    @Override
    public Type getMessageType() {
        return Type.NOTIF_PUBLISH_STAT;
    }

    public static class Factory extends DownstreamMessageFactory {
        @Override
        public DownstreamMessage buildMessage(Pack data) {
            return new NotifPublishStatMessage();
        }
    }
}
