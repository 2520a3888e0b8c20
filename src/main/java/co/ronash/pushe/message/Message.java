package co.ronash.pushe.message;

import co.ronash.pushe.Constants;
import co.ronash.pushe.util.Pack;
import co.ronash.pushe.util.Packable;

public abstract class Message implements Packable {
    private String mMessageId;

    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String messageId) {
        mMessageId = messageId;
    }

    public abstract MessageDirection getMessageDirection();

    @Override
    public Pack toPack() {
        Pack pack = new Pack();
        pack.putString(Constants.getVal(""), mMessageId);
        return pack;
    }
}
