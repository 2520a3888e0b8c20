/*
 * Upstream reply to a notification, carrying the original message id, a response action string and
 * an optional button id. The Factory either rebuilds one from a pack, where every field defaults
 * to an empty string and an unparsable button id becomes null, or assembles one from explicit
 * values. toPack writes these fields plus the current time into a fresh Pack.
 */
package co.ronash.pushe.message.upstream;

import co.ronash.pushe.Constants;
import co.ronash.pushe.util.Pack;

public class NotificationUpstreamMessage extends UpstreamMessage {


    /**
     * Builds a {@link NotificationUpstreamMessage}
     */
    public static class Factory extends UpstreamMessageFactory {
        @Override
        public UpstreamMessage buildMessage(Pack ps) {
            NotificationUpstreamMessage message = new NotificationUpstreamMessage();
            populateMessage(message, ps);
            message.setOriginalMessageId(ps.getString(Constants.getVal(""), ""));
            message.setResponseAction(ps.getString(Constants.getVal(""), ""));
            Integer buttonId = null;
            try {
                // A missing button id defaults to an empty string, which Integer.parseInt rejects,
                // so the id stays null; for example, "2" gives 2, while "x" or an absent value
                // gives null.
                buttonId = Integer.parseInt(ps.getString(Constants.getVal(""), ""));
            } catch (NumberFormatException ignored) {
            }
            message.setResponseButtonId(buttonId);
            return message;
        }

        public NotificationUpstreamMessage buildMessage(String originalMessageId,
                                                        String responseActionData, Integer buttonId) {
            NotificationUpstreamMessage message = new NotificationUpstreamMessage();
            populateMessage(message);
            message.setOriginalMessageId(originalMessageId);
            message.setResponseAction(responseActionData);
            message.setResponseButtonId(buttonId);
            return message;
        }
    }

    private String mOriginalMessageId;
    private String mResponseAction;
    private Integer mResponseButtonId;

    public String getOriginalMessageId() {
        return mOriginalMessageId;
    }

    public void setOriginalMessageId(String mOriginalMessageId) {
        this.mOriginalMessageId = mOriginalMessageId;
    }

    public String getResponseAction() {
        return mResponseAction;
    }

    public void setResponseAction(String mResponseAction) {
        this.mResponseAction = mResponseAction;
    }

    public Integer getResponseButtonId() {
        return mResponseButtonId;
    }

    public void setResponseButtonId(Integer mResponseButtonId) {
        this.mResponseButtonId = mResponseButtonId;
    }

    @Override
    public Pack toPack() {
        // This starts from a new Pack instead of super.toPack(), so no base-class fields are
        // included, unlike the other upstream messages here.
        Pack pack = new Pack();
        pack.putString(Constants.getVal(""), mOriginalMessageId);
        pack.putString(Constants.getVal(""), mResponseAction);
        // A null button id is left out of the pack rather than written as text.
        if (mResponseButtonId != null) {
            pack.putString(Constants.getVal(""), String.valueOf(mResponseButtonId));
        }
        // The time is taken at serialization, so each toPack call writes a fresh
        // epoch-milliseconds value.
        pack.putString(Constants.getVal(""), String.valueOf(System.currentTimeMillis()));
        return pack;
    }

    @Override
    public Type getMessageType() {
        return Type.NOTIFICATION;
    }
}
