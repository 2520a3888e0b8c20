package co.ronash.pushe.message.downstream;

import co.ronash.pushe.util.Pack;

/**
 * This is a message from GCM which indicates that pushe client should fetch and register its
 * floating device data.
 */
public class FloatingDeviceDataMessage extends DownstreamMessage{
    @Override
    public Type getMessageType() {
        return Type.FLOATING_DEVICE_DATA;
    }

    public static class Factory extends DownstreamMessageFactory {
        @Override
        public DownstreamMessage buildMessage(Pack data) {
            return new FloatingDeviceDataMessage();
        }
    }
}
