/*
 * Upstream message with no fields of its own, typed CONSTANT_DEVICE_DATA.
 */
package co.ronash.pushe.message.upstream;

public class ConstantDeviceDataUpStreamMessage extends RefactoredUpstreamMessage {

    @Override
    public Type getMessageType() {
        return Type.CONSTANT_DEVICE_DATA;
    }
}
