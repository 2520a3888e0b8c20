package co.ronash.pushe.message.upstream;

import co.ronash.pushe.Constants;
import co.ronash.pushe.util.Pack;

import java.util.UUID;

public abstract class UpstreamMessageFactory {

    public abstract UpstreamMessage buildMessage(Pack pack);

    /**
     * Gives a message rebuilt from a pack the id that the pack holds
     */
    public void populateMessage(UpstreamMessage message, Pack pack) {
        message.setMessageId(pack.getString(Constants.getVal(""), null));
    }

    /**
     * Gives a new message a new id
     */
    public void populateMessage(UpstreamMessage message) {
        message.setMessageId(generateMsgId());
    }

    public static String generateMsgId() {
        return UUID.randomUUID().toString();
    }
}
