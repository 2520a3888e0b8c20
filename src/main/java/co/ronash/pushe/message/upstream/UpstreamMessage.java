package co.ronash.pushe.message.upstream;

import co.ronash.pushe.Constants;
import co.ronash.pushe.message.Message;
import co.ronash.pushe.message.MessageDirection;
import co.ronash.pushe.util.Pack;

public abstract class UpstreamMessage extends Message {

    /**
     * @return the type, or null for a message that has none (as the register message)
     */
    public Type getMessageType() {
        return null;
    }

    @Override
    public MessageDirection getMessageDirection() {
        return MessageDirection.UPSTREAM;
    }

    @Override
    public Pack toPack() {
        Pack pack = super.toPack();
        // MessageStore reads the type back from here
        if (getMessageType() != null)
            pack.putString(Constants.getVal(""), String.valueOf(getMessageType().getTypeCode()));
        return pack;
    }

    /**
     * Upstream message types, with their codes and their factories. Their codes differ from the
     * downstream ones, as both are kept in the same table.
     */
    public enum Type {
        REGISTER(30, new RegisterUpstreamMessage.Factory()),
        DELIVERY(31, new DeliveryMessage.Factory()),
        OPEN_APP(32, new LocationMessage.Factory()),
        NOTIFICATION(33, new NotificationUpstreamMessage.Factory()),
        SYNC_APPS(34, new SyncApplicationsUpstreamMessage.Factory()),
        // the data messages are sent from the collected data and are never rebuilt from a pack
        CONSTANT_DEVICE_DATA(35, null),
        FLOATING_DEVICE_DATA(36, null),
        REFACTORED_UPSTREAM(37, null);

        private final int mTypeCode;
        private final UpstreamMessageFactory mMessageFactory;

        Type(int typeCode, UpstreamMessageFactory messageFactory) {
            mTypeCode = typeCode;
            mMessageFactory = messageFactory;
        }

        public int getTypeCode() {
            return mTypeCode;
        }

        public UpstreamMessageFactory getMessageFactory() {
            return mMessageFactory;
        }

        /**
         * @return the type of the code, or null for an unknown code
         */
        public static Type fromCode(int code) {
            for (Type type : values())
                if (type.mTypeCode == code)
                    return type;
            return null;
        }
    }
}
