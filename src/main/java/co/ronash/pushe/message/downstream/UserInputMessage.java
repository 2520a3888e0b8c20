/*
 * Payload-free downstream message of type USER_INPUT; its Factory ignores the pack and returns a
 * new instance without calling populateMessage.
 */
package co.ronash.pushe.message.downstream;

import co.ronash.pushe.util.Pack;

public class UserInputMessage extends DownstreamMessage {
    @Override
    public Type getMessageType() {
        return Type.USER_INPUT;
    }

    public static class Factory extends DownstreamMessageFactory {
        @Override
        public DownstreamMessage buildMessage(Pack pack) {
            return new UserInputMessage();
        }
    }
}
