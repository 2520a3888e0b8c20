/*
 * Notification-type downstream message of type WEBVIEW_NOT_SHOW_NOTIFICATION that carries a URL
 * and the id of an earlier message. Its Factory fills inherited fields via populateMessage and
 * then reads both strings from the pack.
 */
package co.ronash.pushe.message.downstream;

import co.ronash.pushe.Constants;
import co.ronash.pushe.util.Pack;

public class WebviewWithoutShowingNotif extends NotificationTypesDownstreamMessage {
    private String url;
    private String originalMsgId;

    @Override
    public Type getMessageType() {
        return Type.WEBVIEW_NOT_SHOW_NOTIFICATION;
    }

    public String getUrl() {
        return url;
    }

    public String getOriginalMsgId() {
        return originalMsgId;
    }

    public static class Factory extends DownstreamMessageFactory {
        @Override
        public DownstreamMessage buildMessage(Pack pack) {
            WebviewWithoutShowingNotif notificationPack = new WebviewWithoutShowingNotif();
            populateMessage(notificationPack, pack);
            // No default is passed to getString here, so whatever Pack returns for a missing key
            // is stored as the URL or id.
            notificationPack.url = pack.getString(Constants.getVal(""));
            notificationPack.originalMsgId = pack.getString(Constants.getVal(""));
            return notificationPack;
        }
    }
}
