/*
 * Turns a NotificationDownstreamMessage into an Android Notification using the platform
 * Notification.Builder. build() creates the builder, with a channel ID on Android O and later. It
 * then runs a fixed series of private setters that read the shared mMessage and apply content,
 * style, icons, LED, buttons, sound, the ongoing flag and priority before calling builder.build().
 * Image fields are fetched through ImageDownloader, and a null bitmap from any of these fetches
 * aborts the whole build with NotificationBuildFailed. Taps, dismissals and button clicks are
 * wired to service PendingIntents whose intents come from TaskManager.createTaskIntent for
 * NotificationHandleTask, each carrying a Pack with the notification ID and message ID.
 */
package co.ronash.pushe.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import co.ronash.pushe.Constants;
import co.ronash.pushe.R;
import co.ronash.pushe.action.Action;
import co.ronash.pushe.controller.controllers.NotificationController;
import co.ronash.pushe.internal.exceptions.NotificationBuildFailed;
import co.ronash.pushe.message.downstream.NotificationDownstreamMessage;
import co.ronash.pushe.network.ImageDownloader;
import co.ronash.pushe.task.TaskManager;
import co.ronash.pushe.task.tasks.NotificationHandleTask;

public class NotificationBuilderApi16AndAbove extends NotificationBuilder{
    private Context mContext;
    private NotificationDownstreamMessage mMessage;
    /**
     * Copied as a string into every action and dismiss intent Pack built below.
     */
    private int mNotificationId;

    public NotificationBuilderApi16AndAbove(Context context, NotificationDownstreamMessage message, int notId) {
        mContext = context;
        mMessage = message;
        mNotificationId = notId;
    }

    @TargetApi(21)
    @Override
    public Notification build() throws NotificationBuildFailed {
        Notification.Builder builder;
        // Android O and later need a channel ID at construction; a null or empty channel in the
        // message falls back to a value from Constants.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mMessage.getNotifChannelID() == null || mMessage.getNotifChannelID().isEmpty())
                builder = new Notification.Builder(mContext, Constants.getVal(""));
            else
                builder = new Notification.Builder(mContext, mMessage.getNotifChannelID());
        } else {
            // Before O only the channel-less constructor exists.
            builder = new Notification.Builder(mContext);
        }
        // Each setter reads mMessage and changes the same builder; a NotificationBuildFailed from
        // the content or icon step stops the build before LED, buttons and sound are applied.
        setDefaultAttributes(builder);
        setNotificationContent(builder);
        setNotificationIcon(builder);
        setNotificationLed(builder);
        setNotificationButtons(builder);
        setNotificationSound(builder);
        // Permanent pushes become ongoing notifications, which the user cannot swipe away.
        builder.setOngoing(mMessage.isPermanentPush());

        // The channel is set again with the same fallback rule used when constructing the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mMessage.getNotifChannelID() == null || mMessage.getNotifChannelID().isEmpty())
                builder.setChannelId(Constants.getVal(""));
            else
                builder.setChannelId(mMessage.getNotifChannelID());
        }

        // Maps message priorities -2 to 2 onto the five PRIORITY_ constants; any other value, such
        // as 5 or -3, falls to PRIORITY_MAX.
        switch (mMessage.getPriority()) {
            case -2:
                builder.setPriority(Notification.PRIORITY_MIN);
                break;
            case -1:
                builder.setPriority(Notification.PRIORITY_LOW);
                break;
            case 0:
                builder.setPriority(Notification.PRIORITY_DEFAULT);
                break;
            case 1:
                builder.setPriority(Notification.PRIORITY_HIGH);
                break;
            case 2:
                builder.setPriority(Notification.PRIORITY_MAX);
                break;
            default:
                builder.setPriority(Notification.PRIORITY_MAX);
                break;
        }
        return builder.build();
    }

    @TargetApi(21)
    private void setDefaultAttributes(Notification.Builder builder) {
        // A request code from IdGenerator.generateIntegerId keeps PendingIntents with otherwise
        // equal intents apart as long as the IDs differ; FLAG_UPDATE_CURRENT replaces the extras
        // of a matching existing one.
        PendingIntent pendingActionIntent = PendingIntent.getService(mContext,
                IdGenerator.generateIntegerId(), createActionIntent(mMessage.getAction(), null),
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingDismissIntent = PendingIntent.getService(mContext,
                IdGenerator.generateIntegerId(), createDismissIntent(),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Tapping sends the message's main action with no button ID, and swiping away sends the
        // dismiss intent.
        builder.setContentIntent(pendingActionIntent).setDeleteIntent(pendingDismissIntent);
    }

    @TargetApi(21)
    private void setNotificationContent(final Notification.Builder builder)
            throws NotificationBuildFailed {
        // A non-empty just-image URL replaces the title and text with a custom RemoteViews layout
        // built around the downloaded image.
        final boolean justImage =
                mMessage.getJustImageUrl() != null && !mMessage.getJustImageUrl().isEmpty();
        if (justImage) { //fancy layout
            setCustomLayout(builder);
        } else {
            builder.setContentTitle(mMessage.getTitle());
            builder.setContentText(mMessage.getContent());
        }
        if (mMessage.getTicker() != null && !mMessage.getTicker().isEmpty()) {
            builder.setTicker(mMessage.getTicker());
        }

        Notification.Style notificationStyle = null;
        // The picture style wins whenever an image URL is present; big text is used only when
        // there is no image URL and at least one of big title or big content is non-empty, and
        // otherwise no style is set.
        if (mMessage.getImageUrl() != null && !mMessage.getImageUrl().isEmpty()) {
            notificationStyle = buildPictureImageStyle();
        } else if ((mMessage.getBigTitle() != null && !mMessage.getBigTitle().isEmpty())
                || (mMessage.getBigContent() != null && !mMessage.getBigContent().isEmpty())) {
            notificationStyle = buildBigTextStyle();
        }

        if (notificationStyle != null)
            builder.setStyle(notificationStyle);
    }

    @TargetApi(21)
    private Notification.Style buildBigTextStyle() {
        Notification.BigTextStyle bigTextNotif = new Notification.BigTextStyle();
        // Each expanded field falls back to its collapsed counterpart; for example, a message with
        // only big content shows the normal title above it.
        if (mMessage.getBigTitle() != null && !mMessage.getBigTitle().isEmpty())
            bigTextNotif.setBigContentTitle(mMessage.getBigTitle());
        else
            bigTextNotif.setBigContentTitle(mMessage.getTitle());

        if (mMessage.getBigContent() != null && !mMessage.getBigContent().isEmpty())
            bigTextNotif.bigText(mMessage.getBigContent());
        else
            bigTextNotif.bigText(mMessage.getContent());

        if (mMessage.getSummary() != null && !mMessage.getSummary().isEmpty())
            bigTextNotif.setSummaryText(mMessage.getSummary());
        return bigTextNotif;
    }

    @TargetApi(21)
    private Notification.Style buildPictureImageStyle() throws NotificationBuildFailed {
        Notification.BigPictureStyle bigPictureNotif = new Notification.BigPictureStyle();
        if (mMessage.getBigTitle() != null && !mMessage.getBigTitle().isEmpty())
            bigPictureNotif.setBigContentTitle(mMessage.getBigTitle());
        if (mMessage.getSummary() != null && !mMessage.getSummary().isEmpty())
            bigPictureNotif.setSummaryText(mMessage.getSummary());
        Bitmap bitmap;
        ImageDownloader imageDownloader = new ImageDownloader();
        // The big icon is downloaded before the main picture, and either returning null throws, so
        // one broken URL means no notification at all.
        if (mMessage.getBigIconUrl() != null && !mMessage.getBigIconUrl().isEmpty()) {
            bitmap = imageDownloader.downloadImage(mMessage.getBigIconUrl());
            if (bitmap == null)
                throw new NotificationBuildFailed("Downloading pushe_custom_notification big icon failed");
            bigPictureNotif.bigLargeIcon(bitmap);
        }
        if (mMessage.getImageUrl() != null && !mMessage.getImageUrl().isEmpty()) {
            bitmap = imageDownloader.downloadImage(mMessage.getImageUrl());
            if (bitmap == null)
                throw new NotificationBuildFailed("Downloading pushe_custom_notification image failed");
            bigPictureNotif.bigPicture(bitmap);
        }
        return bigPictureNotif;
    }

    @TargetApi(21)
    private void setNotificationIcon(Notification.Builder builder) throws NotificationBuildFailed {
        boolean imageIcon = mMessage.getIconUrl() != null && !mMessage.getIconUrl().isEmpty();
        Bitmap bitmap;
        // The small icon is chosen in this order: the library's own icon if requested, a named
        // drawable from the app, an ic_silhouette drawable on Lollipop and later, and otherwise
        // the application icon.
        if (mMessage.getUsePusheIcon()) {
            builder.setSmallIcon(R.drawable.ic_pushe);
        } else if (mMessage.getNotifIcon() != null && !mMessage.getNotifIcon().isEmpty()) {
            String iconName = "" + mMessage.getNotifIcon().replaceAll("", "");
            int id = mContext.getResources().getIdentifier(iconName, "drawable", mContext.getPackageName());

            // getIdentifier returns 0 when the app package has no drawable with that name, which
            // leads to the application icon.
            if (id > 0) {
                builder.setSmallIcon(id);
            } else {
                builder.setSmallIcon(mContext.getApplicationInfo().icon);
            }
        } else {
            boolean useSilhouette = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            int silhouetteIcon = mContext.getResources().getIdentifier("ic_silhouette", "drawable", mContext.getPackageName());

            if (useSilhouette && silhouetteIcon > 0) {
                builder.setSmallIcon(silhouetteIcon);
            } else {
                builder.setSmallIcon(mContext.getApplicationInfo().icon);
            }
        }

        // The large icon is downloaded regardless of which small icon was chosen; a null bitmap
        // throws.
        if (imageIcon) {
            bitmap = new ImageDownloader().downloadImage(mMessage.getIconUrl());
            if (bitmap == null)
                throw new NotificationBuildFailed("Downloading pushe_custom_notification large image icon failed");
            builder.setLargeIcon(bitmap);
        }
    }

    @TargetApi(21)
    private void setNotificationLed(Notification.Builder builder) {
        // A colour of 0 means no LED setting; the on and off times are passed through unchanged.
        if (mMessage.getLedColor() != 0)
            builder.setLights(mMessage.getLedColor(), mMessage.getLedOnTime(), mMessage.getLedOffTime());
    }

    @TargetApi(21)
    private void setNotificationButtons(Notification.Builder builder) {
        if (mMessage.getButtons() == null)
            return;

        for (NotificationDownstreamMessage.Button button : mMessage.getButtons()) {

            // A result of 0 means no icon matched the material name, so the app's ic_empty
            // drawable is used instead.
            int buttonIcon = MaterialIconHelper.getIconResourceByMaterialName(mContext, button.getIcon());
            if (buttonIcon == 0)
                buttonIcon = mContext.getResources().getIdentifier("ic_empty", "drawable", mContext.getPackageName());
            // Each button intent carries the button's ID as the clicked value, and its fresh
            // request code keeps buttons from sharing one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getService(mContext,
                    IdGenerator.generateIntegerId(), createActionIntent(button.getAction(), String.valueOf(button.getId())),
                    0);
            builder.addAction(buttonIcon, button.getText(), pendingIntent);
        }
    }

    @TargetApi(21)
    private void setNotificationSound(Notification.Builder builder) {
        // The default notification sound is set only when the sound URL is not a valid web URL;
        // with a valid URL no sound is set here.
        if (!NotificationController.isValidWebUrl(mMessage.getSoundUrl())) {
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        }
    }

    @TargetApi(21)
    private void setCustomLayout(Notification.Builder builder) throws NotificationBuildFailed {
        // The downloaded image fills the pushe_notif_bkgrnd_image view, and a null bitmap throws
        // before the layout is attached.
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.pushe_custom_notification);
        ImageDownloader imageDownloader = new ImageDownloader();
        Bitmap bitmap;
        bitmap = imageDownloader.downloadImage(mMessage.getJustImageUrl());
        if (bitmap == null)
            throw new NotificationBuildFailed("Downloading pushe_custom_notification big icon failed");
        contentView.setImageViewBitmap(R.id.pushe_notif_bkgrnd_image, bitmap);
        builder.setContent(contentView);
    }

    private Intent createActionIntent(Action action, String buttonClicked) {
        // Builds the extras for a tap or button event: the action's own Pack if there is one, the
        // notification ID as a string, the message ID, a constant value, and the clicked button
        // ID, which is null for the main tap.
        Pack stack = new Pack();
        if (action != null)
            stack.putPack(Constants.getVal(""), action.toPack());
        stack.putString(Constants.getVal(""), String.valueOf(
                mNotificationId));
        stack.putString(Constants.getVal(""), mMessage.getMessageId());
        stack.putString(Constants.getVal(""), Constants.getVal(""));
        stack.putString(Constants.getVal(""), buttonClicked);

        return TaskManager.getInstance(mContext).createTaskIntent(NotificationHandleTask.class, stack);
    }

    private Intent createDismissIntent() {
        // Same shape as the action intent but without an action or button entry.
        Pack stack = new Pack();
        stack.putString(Constants.getVal(""),
                String.valueOf(mNotificationId));
        stack.putString(Constants.getVal(""), mMessage.getMessageId());
        stack.putString(Constants.getVal(""), Constants.getVal(""));

        return TaskManager.getInstance(mContext).createTaskIntent(NotificationHandleTask.class, stack);
    }
}
