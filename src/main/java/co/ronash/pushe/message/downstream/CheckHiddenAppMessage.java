package co.ronash.pushe.message.downstream;

import co.ronash.pushe.util.Pack;

/**
 * This is a message from GCM which indicates that pushe client should check if current app is hidden or not
 */
public class CheckHiddenAppMessage extends DownstreamMessage{

    public Type getMessageType() {
        return Type.CHECK_IS_HIDDEN_APP;
    }

    public static class Factory extends DownstreamMessageFactory {
        @Override
        public DownstreamMessage buildMessage(Pack data) {
            return new CheckHiddenAppMessage();
        }
    }
}
