package co.ronash.pushe.util;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

import co.ronash.pushe.internal.exceptions.NotificationBuildFailed;
import co.ronash.pushe.message.downstream.NotificationDownstreamMessage;

public abstract class NotificationBuilder {
    protected NotificationBuilder() {

    }

    public abstract Notification build() throws NotificationBuildFailed;

    public static NotificationBuilder getBuilder(Context context, NotificationDownstreamMessage downstreamMessage, int pusheNotificationId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) return new NotificationBuilderApi16AndAbove(context, downstreamMessage, pusheNotificationId);
        else return new NotificationBuilderApiBelow16(context, downstreamMessage, pusheNotificationId);
    }
}
