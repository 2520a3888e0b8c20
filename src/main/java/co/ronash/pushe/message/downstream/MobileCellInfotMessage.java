package co.ronash.pushe.message.downstream;

import co.ronash.pushe.util.Pack;

/**
 * This is a Gcm message asking pushe to handle mobile cell info
 */
public class MobileCellInfotMessage extends DownstreamMessage {
    @Override
    public Type getMessageType() {
        return Type.MOBILE_CELL_INFO;
    }

    public static class Factory extends DownstreamMessageFactory {
        @Override
        public DownstreamMessage buildMessage(Pack data) {
            return new MobileCellInfotMessage();
        }
    }
}
