/*
 * Payload-free downstream message of type SYNC_APPS; its Factory ignores the given pack and
 * returns a new instance without calling populateMessage.
 */
package co.ronash.pushe.message.downstream;

import co.ronash.pushe.util.Pack;

public class SyncApplicationsDownstreamMessage extends DownstreamMessage {
    @Override
    public Type getMessageType() {
        return Type.SYNC_APPS;
    }

    public static class Factory extends DownstreamMessageFactory {
        @Override
        public DownstreamMessage buildMessage(Pack pack) {
            return new SyncApplicationsDownstreamMessage();
        }
    }
}
