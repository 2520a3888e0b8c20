package co.ronash.pushe.message.downstream;

import co.ronash.pushe.util.Pack;

public class VariableDeviceDataMessage extends DownstreamMessage {
    @Override
    public Type getMessageType() {
        return Type.VARIABLE_DEVICE_DATA;
    }

    public static class Factory extends DownstreamMessageFactory {
        @Override
        public DownstreamMessage buildMessage(Pack pack) {
            return new VariableDeviceDataMessage();
        }
    }
}
