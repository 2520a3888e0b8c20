package co.ronash.pushe.message.downstream;

import co.ronash.pushe.util.Pack;

/**
 * This is a message from GCM which indicates that pushe client should fetch and register its
 * constant device data.
 */
public class ConstantDeviceDataMessage extends DownstreamMessage{
    public Type getMessageType() {
        return Type.CONSTANT_DEVICE_DATA;
    }

    public static class Factory extends DownstreamMessageFactory {
        @Override
        public DownstreamMessage buildMessage(Pack data) {
            return new ConstantDeviceDataMessage();
        }
    }
}
