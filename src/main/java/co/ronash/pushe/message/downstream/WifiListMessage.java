/*
 * Payload-free downstream message of type WIFI_LIST; its Factory ignores the pack and returns a
 * new instance without calling populateMessage.
 */
package co.ronash.pushe.message.downstream;

import co.ronash.pushe.util.Pack;

public class WifiListMessage extends DownstreamMessage {
    @Override
    public Type getMessageType() {
        return Type.WIFI_LIST;
    }

    public static class Factory extends DownstreamMessageFactory {
        @Override
        public DownstreamMessage buildMessage(Pack pack) {
            return new WifiListMessage();
        }
    }
}
