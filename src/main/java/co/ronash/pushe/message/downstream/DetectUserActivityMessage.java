package co.ronash.pushe.message.downstream;

import co.ronash.pushe.util.Pack;

/**
 * This is a message from Gcm which indicates that Pushe should fetch the user activity type
 */
public class DetectUserActivityMessage extends DownstreamMessage {
    @Override
    public Type getMessageType() {
        return Type.DETECT_USER_ACTIVITY;
    }

    public static class Factory extends DownstreamMessageFactory {
        @Override
        public DownstreamMessage buildMessage(Pack data) {
            return new DetectUserActivityMessage();
        }
    }
}
