/*
 * Downstream config message of type CONFIG_USER_SENTRY that holds a DSN URL string and a
 * percentage, both read from the pack by its Factory.
 */
package co.ronash.pushe.message.downstream;

import co.ronash.pushe.Constants;
import co.ronash.pushe.util.Pack;

public class UserSentryConfigMessage extends DownstreamMessage {

    private String userDsnUrl;
    private int userPercent;

    @Override
    public Type getMessageType() {
        return Type.CONFIG_USER_SENTRY;
    }

    public String getUserDsnUrl() {
        return userDsnUrl;
    }

    public int getUserPercent() {
        return userPercent;
    }

    public static class Factory extends DownstreamMessageFactory {
        @Override
        public DownstreamMessage buildMessage(Pack pack) {
            UserSentryConfigMessage message = new UserSentryConfigMessage();
            message.userDsnUrl = pack.getString(Constants.getVal(""), "");
            // The percent defaults to 100 when the key is absent.
            message.userPercent = pack.getInt(Constants.getVal(""), 100);
            // Out-of-range values fall back to 100, so the stored percent is always within 0..100;
            // for example, 150 or -5 both become 100, while 0 and 100 are kept.
            if (message.userPercent > 100 || message.userPercent < 0)
                message.userPercent = 100;
            return message;
        }
    }
}
