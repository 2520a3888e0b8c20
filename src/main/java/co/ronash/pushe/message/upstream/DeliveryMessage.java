/*
 * Upstream acknowledgement that names the downstream message it answers. The Factory builds one
 * from a received pack, from a plain id, or from a DownstreamMessage by taking its id. toPack
 * serializes the base fields, that id, one fixed value and the current time.
 */
package co.ronash.pushe.message.upstream;

import co.ronash.pushe.Constants;
import co.ronash.pushe.message.downstream.DownstreamMessage;
import co.ronash.pushe.util.Pack;

public class DeliveryMessage extends UpstreamMessage {
    @Override
    public Pack toPack() {
        Pack pack = super.toPack();
        pack.putString(Constants.getVal(""), mOriginalMessageId);
        pack.putString(Constants.getVal(""),
                Constants.getVal(""));
        // The timestamp is taken when the message is serialized, not when it is constructed, so
        // each toPack call writes a fresh epoch-milliseconds value.
        pack.putString(Constants.getVal(""), String.valueOf(System.currentTimeMillis()));
        return pack;
    }

    @Override
    public Type getMessageType() {
        return Type.DELIVERY;
    }

    public static class Factory extends UpstreamMessageFactory {

        @Override
        public DeliveryMessage buildMessage(Pack ps) {
            DeliveryMessage message = new DeliveryMessage();
            populateMessage(message, ps);
            // Only the id is read back; the fixed value and the time written by toPack are not
            // restored onto the message.
            message.setOriginalMessageId(ps.getString(Constants.getVal("")));
            return message;
        }

        public DeliveryMessage buildMessage(String originalMessageId) {
            DeliveryMessage message = new DeliveryMessage();
            populateMessage(message);
            message.setOriginalMessageId(originalMessageId);
            return message;
        }


        public DeliveryMessage buildMessage(DownstreamMessage message) {
            return buildMessage(message.getMessageId());
        }
    }

    private String mOriginalMessageId;

    public String getOriginalMessageId() {
        return mOriginalMessageId;
    }

    public void setOriginalMessageId(String mOriginalMessageId) {
        this.mOriginalMessageId = mOriginalMessageId;
    }
}
