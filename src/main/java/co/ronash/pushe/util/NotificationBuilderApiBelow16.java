package co.ronash.pushe.util;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import co.ronash.pushe.message.downstream.NotificationDownstreamMessage;

/**
 * Builds a plain notification below API 16, which the app's minimum SDK never lets run:
 * the title, the content and the app's icon
 */
public class NotificationBuilderApiBelow16 extends NotificationBuilder {
    private Context mContext;
    private NotificationDownstreamMessage mMessage;

    public NotificationBuilderApiBelow16(Context context, NotificationDownstreamMessage message, int notId) {
        mContext = context;
        mMessage = message;
    }

    @Override
    public Notification build() {
        // The app's own icon serves as the small icon, which a notification needs before it can be
        // shown. No content intent is set, so a tap opens nothing.
        return new NotificationCompat.Builder(mContext)
                .setSmallIcon(mContext.getApplicationInfo().icon)
                .setContentTitle(mMessage.getTitle())
                .setContentText(mMessage.getContent())
                .build();
    }
}
