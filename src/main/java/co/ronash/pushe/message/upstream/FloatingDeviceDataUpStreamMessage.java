/*
 * Upstream message with no fields of its own, typed FLOATING_DEVICE_DATA.
 */
package co.ronash.pushe.message.upstream;

public class FloatingDeviceDataUpStreamMessage extends RefactoredUpstreamMessage {
    @Override
    public Type getMessageType() {
        return Type.FLOATING_DEVICE_DATA;
    }
}
