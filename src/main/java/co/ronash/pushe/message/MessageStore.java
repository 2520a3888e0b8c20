/*
 * Persists messages as Packs in KeyStore, keyed by a tag built from the message id. Storing adds
 * the direction name and the id to the pack. getMessage reverses this: it loads the pack, turns
 * the stored direction name back into MessageDirection, parses the stored type code as an integer,
 * and lets that Type's factory rebuild the message. Any missing pack or unreadable direction or
 * type ends in NoSuchMessageException, usually after a logged warning. getMessagePack returns the
 * raw pack without decoding it.
 */
package co.ronash.pushe.message;

import android.content.Context;

import co.ronash.pushe.Constants;
import co.ronash.pushe.internal.db.KeyStore;
import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.message.downstream.DownstreamMessage;
import co.ronash.pushe.message.upstream.UpstreamMessage;
import co.ronash.pushe.util.Pack;

public class MessageStore {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built store.
     */
    private static volatile MessageStore mInstance = null;

    private MessageStore() {}

    public static MessageStore getInstance() {
        if (mInstance == null)
            synchronized (MessageStore.class) {
                if (mInstance == null)
                    mInstance = new MessageStore();
            }
        return mInstance;
    }

    /**
     * A null id only triggers a warning. The tag then becomes the text "null", so every message
     * stored without an id lands under that same key.
     */
    public void storeMessage(Context context, Message message) {
        if (message.getMessageId() == null)
            Logger.warning("Storing message without id");
        // Direction and id are added next to the message's own fields so getMessage can pick the
        // decoder from the pack alone.
        Pack packToStore = message.toPack();
        packToStore.putString(Constants.getVal(""), message.getMessageDirection().toString());
        packToStore.putString(Constants.getVal(""), message.getMessageId());
        KeyStore.getInstance(context).putPack(getMessageTag(message), packToStore);
    }

    /**
     * Writes the direction and id into the caller's pack object itself before saving it, so the
     * caller sees those fields afterwards.
     */
    public void storeUpstreamMessage(Context context, Pack pack, String messageId) {
        if (messageId == null)
            Logger.warning("Storing message without id");
        pack.putString(Constants.getVal(""), MessageDirection.UPSTREAM.toString());
        pack.putString(Constants.getVal(""), messageId);
        KeyStore.getInstance(context).putPack(getMessageTag(messageId), pack);
    }

    public void deleteMessage(Context context, Message message) {
        if (message.getMessageId() == null)
            Logger.warning("Deleting message without id");
        KeyStore.getInstance(context).delete(getMessageTag(message));
    }

    public void deleteMessage(Context context, String messageId) {
        KeyStore.getInstance(context).delete(getMessageTag(messageId));
    }

    /**
     * A null id fails at once, and the exception text then reads "...message id null".
     */
    public Pack getMessagePack(Context context, String messageId) throws NoSuchPackException {
        if (messageId == null)
            throw new NoSuchPackException(null);

        Pack messagePack = KeyStore.getInstance(context).getPack(getMessageTag(messageId));

        if (messagePack == null)
            throw new NoSuchPackException(messageId);

        return messagePack;
    }

    public Message getMessage(Context context, String messageId) throws NoSuchMessageException {
        if (messageId == null)
            throw new NoSuchMessageException(null);

        Pack messagePack = KeyStore.getInstance(context).getPack(getMessageTag(messageId));

        if (messagePack == null)
            throw new NoSuchMessageException(messageId);

        // A pack saved without a direction cannot be decoded, so it is reported as not found.
        String messageDirectionString = messagePack.getString(Constants.getVal(""), null);
        if (messageDirectionString == null) {
            Logger.warning("Invalid message json when retrieving from message store: no message direction");
            throw new NoSuchMessageException(messageId);
        }

        MessageDirection messageDirection;
        try {
            // valueOf throws IllegalArgumentException for any text that is not exactly a constant
            // name, e.g. lowercase "upstream".
            messageDirection = MessageDirection.valueOf(messageDirectionString);
        } catch (IllegalArgumentException e) {
            Logger.warning("Invalid message direction when retrieving from message store",
                    new LogData("Message Direction", messageDirectionString));
            throw new NoSuchMessageException(messageId);
        }

        // May be null; Integer.parseInt(null) then throws NumberFormatException, a subclass of
        // IllegalArgumentException, so the catch below handles it.
        String messageTypeString = messagePack.getString(Constants.getVal(""), null);

        if (messageDirection.equals(MessageDirection.DOWNSTREAM)) {
            DownstreamMessage.Type type;
            try {
                type = DownstreamMessage.Type.fromCode(Integer.parseInt(messageTypeString));
                // An unknown code gives null from fromCode; throwing here sends it through the
                // same catch as a non-numeric code.
                if (type == null)
                    throw new IllegalArgumentException();
            } catch (IllegalArgumentException e) {
                Logger.warning("Invalid message type when retrieving from message store",
                        new LogData("Message Type", messageTypeString, "Message Direction", messageDirectionString));
                throw new NoSuchMessageException(messageId);
            }
            // The factory receives the whole stored pack, including the added direction and id
            // fields.
            return type.getMessageFactory().buildMessage(messagePack);
        } else if (messageDirection.equals(MessageDirection.UPSTREAM)) {
            UpstreamMessage.Type type;
            try {
                type = UpstreamMessage.Type.fromCode(Integer.parseInt(messageTypeString));
                if (type == null)
                    throw new IllegalArgumentException();
            } catch (IllegalArgumentException e) {
                Logger.warning("Invalid message type when retrieving from message store",
                        new LogData("Message Type", messageTypeString));
                throw new NoSuchMessageException(messageId);
            }
            return type.getMessageFactory().buildMessage(messagePack);
        } else {
            throw new NoSuchMessageException(messageId);
        }
    }


    /**
     * String concatenation turns a null id into "null" instead of throwing.
     */
    private String getMessageTag(String messageId) {
        return "" + messageId;
    }
    private String getMessageTag(Message message) {
        return getMessageTag(message.getMessageId());
    }

    /**
     * The message embeds the id, or "null" when none was given.
     */
    public static class NoSuchMessageException extends Exception {
        public NoSuchMessageException(String messageId) {
            super("No message stored with message id " + messageId);
        }
    }

    public static class NoSuchPackException extends Exception {
        public NoSuchPackException(String messageId) {
            super("No pack stored with message id " + messageId);
        }
    }

}
