/*
 * Turns a downstream notification message into a posted Android notification, then hands its
 * display fields to a service inside this app. handleDownstreamMessage filters messages by type,
 * by the welcome and update-app checks, and by a stored publish switch, and then calls
 * showNotificationMessage. That method records the message ID in the database to drop duplicates
 * and builds the notification. It posts the notification directly, or passes it to
 * PlaySoundNotifAsyncTask when the message carries a valid remote sound URL. If the build fails,
 * the message is stored and NotificationBuildTask is scheduled to retry.
 */
package co.ronash.pushe.controller.controllers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;
import android.util.DisplayMetrics;
import android.util.Patterns;

import co.ronash.pushe.Constants;
import co.ronash.pushe.controller.DownstreamApiController;
import co.ronash.pushe.internal.db.KeyStore;
import co.ronash.pushe.internal.db.NotifAndUpstreamMsgsDbOperation;
import co.ronash.pushe.internal.exceptions.NotificationBuildFailed;
import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.message.MessageStore;
import co.ronash.pushe.message.downstream.DownstreamMessage;
import co.ronash.pushe.message.downstream.NotificationDownstreamMessage;
import co.ronash.pushe.task.NotificationBuildTask;
import co.ronash.pushe.task.TaskManager;
import co.ronash.pushe.util.IdGenerator;
import co.ronash.pushe.util.NotificationBuilder;
import co.ronash.pushe.util.Pack;
import co.ronash.pushe.util.PackBundler;
import co.ronash.pushe.util.ScreenWaker;

public class NotificationController implements DownstreamApiController {
    private Context mContext;

    public NotificationController(Context context) {
        mContext = context;
    }

    /**
     * Null and empty strings are rejected before the pattern is applied, so the matcher never sees
     * null; the whole string must match Patterns.WEB_URL, not just part of it.
     */
    public static boolean isValidWebUrl(String url) {
        return url != null && !url.isEmpty() && Patterns.WEB_URL.matcher(url).matches();
    }


    @Override
    public void handleDownstreamMessage(final DownstreamMessage message) {
        // The cast below depends on this filter, since only messages whose type passes one of
        // these two comparisons get past it.
        if(!DownstreamMessage.Type.NOTIFICATION.equals(message.getMessageType()) &&
                !Constants.getVal("").equals(message.getMessageType()))
            return;

        final NotificationDownstreamMessage notifMessage = (NotificationDownstreamMessage) message;

        if (notifMessage.isWelcomeMsg() && !notifMessage.showWelcomeNotificationMsg(mContext))
            return; // Return if the welcome message should not be shown

        if (notifMessage.isUpdateAppNotification() && !notifMessage.showUpdateAppNotification(mContext))
            return; // Return if the update app message should not be shown

        // The icon URL is rewritten before anything is built, so the notification and the bundle
        // sent by deliverMessage both carry the density-adjusted URL.
        if (notifMessage.getIconUrl() != null)
            notifMessage.setIconUrl(changeIcon(notifMessage.getIconUrl(), mContext));

        // A stored switch that suppresses publishing and is false when unset; messages flagged as
        // force-publish are still shown.
        boolean disableNotificationPublish = KeyStore.getInstance(mContext).getBoolean(Constants.getVal(""), false);
        // There are three outcomes: publish when a title exists and publishing is allowed or
        // forced; report NOTIF_DISABLED when only the switch blocked it; or do nothing when
        // showNotification is false or the title is null.
        if (notifMessage.getShowNotification() && notifMessage.getTitle() != null &&
                (!disableNotificationPublish || notifMessage.isForcePublish())) {
            try {
                showNotificationMessage(notifMessage);
            } catch (NotificationBuildFailed e) {
                // The message is stored, and the scheduled task receives a pack holding its
                // message ID and the literal string "true".
                MessageStore.getInstance().storeMessage(mContext, notifMessage);
                Pack pack = new Pack();
                pack.putString(Constants.getVal(""), notifMessage.getMessageId());
                pack.putString(Constants.getVal(""), "true");
                Logger.warning("First attempt at loading notification failed, scheduling task");
                TaskManager.getInstance(mContext)
                        .scheduleTask(NotificationBuildTask.class, pack);
            }
        } else if (disableNotificationPublish && notifMessage.getShowNotification() &&
                notifMessage.getTitle() != null) {
            NotificationBuildTask.sendNotifPublishStatus(mContext, notifMessage.getMessageId(), NotificationBuildTask.NOTIF_DISABLED);
        }
        // Runs on every path that gets past the early returns, including when the notification was
        // not shown, was disabled, or failed to build.
        deliverMessage(notifMessage);
    }

    /**
     * The message ID is inserted before building. On a retry after NotificationBuildFailed, the
     * message therefore hits the duplicate branch and goes through only if it is an update-app or
     * image-retry message.
     */
    public void showNotificationMessage(final NotificationDownstreamMessage notifMessage)
            throws NotificationBuildFailed {

        NotifAndUpstreamMsgsDbOperation dbOperation = NotifAndUpstreamMsgsDbOperation.getInstance(mContext);
        // Opened before the existence lookup and the insert that follow.
        dbOperation.open();
        if (!dbOperation.isMsgExists(notifMessage.getMessageId()))
            dbOperation.insertNotifMsg(notifMessage.getMessageId(), notifMessage.getMessageType().getTypeCode());
        else if (!notifMessage.isUpdateAppNotification() && !notifMessage.isRetryImgFetch()) {
            Logger.debug("Ignoring duplicate notification with MessageID = " + notifMessage.getMessageId());
            return;
        }

        // The same ID is used to build the notification and to post it, whether the post happens
        // here or later in the sound task.
        int id = IdGenerator.generateIntegerId();

        Notification notif = NotificationBuilder.getBuilder(mContext, notifMessage, id).build();

        // With a valid sound URL, posting is left to the task and happens only once the player is
        // prepared or has failed; otherwise the notification is posted at once.
        if (isValidWebUrl(notifMessage.getSoundUrl()))
            new PlaySoundNotifAsyncTask().execute(notifMessage.getSoundUrl(), id, notif);
        else
            ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notif);

        if (notifMessage.getWakeScreen())
            ScreenWaker.wakeScreen(mContext);

        // The status reflects the app-level notification setting at this moment; when that setting
        // is off, NOTIF_SYSTEM_DISABLE is reported even though notify was still called.
        if (NotificationManagerCompat.from(mContext).areNotificationsEnabled())
            NotificationBuildTask.sendNotifPublishStatus(mContext, notifMessage.getMessageId(), NotificationBuildTask.NOTIF_PUBLISHED);
        else
            NotificationBuildTask.sendNotifPublishStatus(mContext, notifMessage.getMessageId(), NotificationBuildTask.NOTIF_SYSTEM_DISABLE);
    }

    /**
     * Starts a service in this app with an Intent for a fixed action; custom content goes under
     * "json" and display fields under "messageContent", each converted from a Pack to a Bundle.
     */
    public void deliverMessage(NotificationDownstreamMessage message) {
        Intent intent = new Intent(Constants.getVal(""));
        // Restricting the Intent to this package keeps any other app's service from handling the
        // action.
        intent.setPackage(mContext.getPackageName());
        if (message.getCustomContent() != null) {
            Logger.info("Invoking custom message handler", new LogData("Custom Message", message.getCustomContent().toJson()));
            intent.putExtra("json",
                    PackBundler.packToBundle(message.getCustomContent()));
        }
        Pack messageData = new Pack();
        // The eight display fields are copied as they are; iconUrl is the density-adjusted value
        // set in handleDownstreamMessage.
        messageData.put("title", message.getTitle());
        messageData.put("bigTitle", message.getBigTitle());
        messageData.put("content", message.getContent());
        messageData.put("bigContent", message.getBigContent());
        messageData.put("summary", message.getSummary());
        messageData.put("ticker", message.getTicker());
        messageData.put("imageUrl", message.getImageUrl());
        messageData.put("iconUrl", message.getIconUrl());
        intent.putExtra("messageContent",
                PackBundler.packToBundle(messageData)
        );
        mContext.startService(intent);
    }

    // Inserts a density dependent suffix before the file extension of the icon url
    private static String changeIcon(String iconUrl, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String newStr = "";
        if (metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            newStr = "";
        } else if (metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            newStr = "";
        } else if (metrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            newStr = "";
        } else if (metrics.densityDpi <= DisplayMetrics.DENSITY_XXHIGH || metrics.densityDpi > DisplayMetrics.DENSITY_XXHIGH) {
            newStr = "";
        }
        if (iconUrl.lastIndexOf(".") <= iconUrl.lastIndexOf("/"))
            return iconUrl;
        String type = iconUrl.substring(iconUrl.lastIndexOf("."));
        // For "a/b/icon.png", type is ".png" and the result is "a/b/icon" followed by newStr and
        // then ".png".
        String finalIconUrl = iconUrl.substring(0, iconUrl.lastIndexOf(".")).concat(newStr).concat(type);
        Logger.debug("Notification Icon url for this device ", new LogData("density", String.valueOf(metrics.densityDpi), "Icon url", finalIconUrl));

        return finalIconUrl;
    }

    /**
     * Plays a remote sound for one notification and posts the notification once playback can start
     * or preparation fails. The ID and Notification from doInBackground are kept in fields so the
     * player callbacks can post them later.
     */
    public class PlaySoundNotifAsyncTask extends AsyncTask implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
        private String soundUrl;
        private int notifId;
        private Notification notif;
        private MediaPlayer mMediaPlayer;

        /**
         * Any earlier player is released first. Preparation is asynchronous, and an exception
         * thrown during setup is routed to onError, so the notification is still posted without
         * sound.
         */
        void prepareAndPlaySound(String uri) {
            killMediaPlayer();
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mMediaPlayer.setDataSource(uri);
                mMediaPlayer.prepareAsync();
                mMediaPlayer.setOnPreparedListener(PlaySoundNotifAsyncTask.this);
                mMediaPlayer.setOnErrorListener(PlaySoundNotifAsyncTask.this);
            } catch (Exception e) {
                Logger.warning("Error in setting notification's sound url", e);
                onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }

        /**
         * Frees the player's resources; it is called on each exit path: error, silent mode, and
         * the delayed stop.
         */
        private void killMediaPlayer() {
            if (mMediaPlayer != null)
                mMediaPlayer.release();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The argument order is fixed by showNotificationMessage: URL, notification ID
            // (unboxed from Integer), then the Notification.
            soundUrl = (String) objects[0];
            notifId = (int) objects[1];
            notif = (Notification) objects[2];

            // Returns as soon as preparation has been requested; the rest of the work happens in
            // the listener callbacks.
            prepareAndPlaySound(soundUrl);
            return null;
        }

        // the notification is posted without its sound
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            killMediaPlayer();
            ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifId, notif);
            // Returning true marks the error as handled, so MediaPlayer does not go on to call an
            // OnCompletionListener.
            return true;
        }

        @Override
        public void onPrepared(final MediaPlayer mediaPlayer) {
            // Cleared so that a later player error cannot post the notification a second time
            // through onError.
            mediaPlayer.setOnErrorListener(null);
            final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audioManager.getRingerMode();
            // In vibrate mode, default vibration is added and the sound still plays; silent mode
            // posts the notification and skips the sound; normal mode goes straight to playback.
            if (ringerMode != AudioManager.RINGER_MODE_NORMAL && ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                notif.defaults |= Notification.DEFAULT_VIBRATE;
            } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                notificationManager.notify(notifId, notif);
                killMediaPlayer();
                return;
            }

            mediaPlayer.start();
            notificationManager.notify(notifId, notif);

            // Four seconds (4000 ms) after posting, playback is stopped on the main thread, which
            // cuts off longer clips; errors from stop are logged and the player is released either
            // way.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying())
                            mMediaPlayer.stop();
                    } catch (Exception e) {
                        Logger.error("Error in stopping media player of notification's sound", e);
                    }
                    killMediaPlayer();
                }
            }, 4000);
        }
    }
}
