package co.ronash.pushe.message.downstream;

import co.ronash.pushe.util.Pack;

/**
 * This is a message from GCM which indicates that pushe client should delete its current GCM token
 */
public class DeleteTokenMessage extends DownstreamMessage{
    public Type getMessageType() {
        return Type.DELETE_GCM_TOKEN;
    }

    public static class Factory extends DownstreamMessageFactory {
        @Override
        public DownstreamMessage buildMessage(Pack data) {
            return new DeleteTokenMessage();
        }
    }
}
