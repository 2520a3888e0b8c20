package co.ronash.pushe.message.downstream;

import co.ronash.pushe.Constants;
import co.ronash.pushe.util.Pack;

/**
 * This is a message from GCM which indicates that pushe client should fetch and register its connectivity signal.
 * Optionally it carries a threshold for the client.
 */
public class ConnectivityInfoMessage extends DownstreamMessage{
    private int threshold;

    @Override
    public Type getMessageType() {
        return Type.CONNECTIVITY_INFO;
    }

    public int getThreshold() {
        return threshold;
    }

    public static class Factory extends DownstreamMessageFactory {
        @Override
        public DownstreamMessage buildMessage(Pack data) {
            ConnectivityInfoMessage message = new ConnectivityInfoMessage();
            message.threshold = data.getInt(Constants.getVal(""), 0);
            return message;
        }
    }
}
