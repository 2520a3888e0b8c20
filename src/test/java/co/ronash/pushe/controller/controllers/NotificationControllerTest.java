package co.ronash.pushe.controller.controllers;

import static co.ronash.pushe.SdkTestSupport.clearFcmAndQueue;
import static co.ronash.pushe.SdkTestSupport.queuedUpstream;
import static co.ronash.pushe.SdkTestSupport.runScheduled;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import co.ronash.pushe.message.downstream.NotificationDownstreamMessage;
import co.ronash.pushe.task.NotificationBuildTask;
import co.ronash.pushe.task.Result;
import co.ronash.pushe.task.TaskService;
import co.ronash.pushe.util.Pack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/*
 * A push cannot give a notification a title (see GcmHandlerTest), so the message here gets its
 * fields as NotificationBuildTask's stored messages would have them.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));

    @Test
    public void notificationIsPostedAndItsIntentsRunNotificationHandleTaskInTheTaskService() {
        clearFcmAndQueue(app);
        // An empty Pack gives a message with default fields; the setters fill only what this test
        // checks.
        NotificationDownstreamMessage message = (NotificationDownstreamMessage)
                new NotificationDownstreamMessage.Factory().buildMessage(new Pack());
        message.setMessageId("notification-controller-test");
        message.setTitle("Title");
        message.setContent("Content");
        NotificationDownstreamMessage.Button button = new NotificationDownstreamMessage.Button();
        button.setText("Open");
        // The id travels in the button's intent, checked by the button tap below.
        button.setId(3);
        message.setButtons(Collections.singletonList(button));

        new NotificationController(app).handleDownstreamMessage(message);

        ShadowNotificationManager notificationManager =
                shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
        assertEquals(1, notificationManager.size());
        Notification notification = notificationManager.getAllNotifications().get(0);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        // Posting alone queues one upstream message, before any tap.
        assertEquals(1, queuedUpstream(app)); // the publish status

        // a tap reaches the host app as a broadcast, and its upstream message is queued; the
        // notification id stands under a hidden key, so the notification is not cancelled
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The tap goes to TaskService, not straight to the host app, so the SDK handles it first.
        assertEquals(TaskService.class.getName(), tap.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so its effects are visible at
        // once.
        Robolectric.buildIntentService(TaskService.class, tap).create().handleIntent();
        Intent click = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(app.getPackageName(), click.getAction());
        // The click's upstream message joins the publish status.
        assertEquals(2, queuedUpstream(app));
        assertEquals(1, notificationManager.size());

        // a button's intent carries its id under that key, and the task stops at cancelling the
        // notification: it asks getSystemService for a hidden name and gets null
        Intent buttonTap = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildIntentService(TaskService.class, buttonTap).create().handleIntent();
        // Still one broadcast and two queued messages: the button tap adds neither.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertEquals(2, queuedUpstream(app));
    }

    @Test
    public void notificationWhoseImageCannotBeDownloadedIsLeftToNotificationBuildTask() {
        clearFcmAndQueue(app);
        NotificationDownstreamMessage message = (NotificationDownstreamMessage)
                new NotificationDownstreamMessage.Factory().buildMessage(new Pack());
        message.setMessageId("notification-controller-image-test");
        message.setTitle("Title");
        // An address the image cannot be downloaded from, so the image step fails.
        message.setImageUrl("http://127.0.0.1:1/image.png");

        new NotificationController(app).handleDownstreamMessage(message);

        // Nothing is posted while the image is missing; the build is handed to
        // NotificationBuildTask.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).size());
        // the task's data keeps the message id and the retry flag under one hidden key, so it looks
        // for the message "true", finds none, and reports the notification as failed
        assertEquals(Collections.singletonList(Result.FAIL), runScheduled(app, NotificationBuildTask.class));
        // The failure report is the one queued message.
        assertEquals(1, queuedUpstream(app));
    }

    /**
     * A titled message with the given id and sound URL; other fields keep the defaults of an empty
     * Pack.
     */
    private static NotificationDownstreamMessage message(String messageId, String soundUrl) {
        NotificationDownstreamMessage message = (NotificationDownstreamMessage)
                new NotificationDownstreamMessage.Factory().buildMessage(new Pack());
        message.setMessageId(messageId);
        message.setTitle("Title");
        message.setSoundUrl(soundUrl);
        return message;
    }

    @Test
    public void notificationNamingAnIconThatTheAppLacksGetsTheAppsIcon() {
        clearFcmAndQueue(app);
        NotificationDownstreamMessage message = message("notification-controller-icon-test", null);
        // The app has no drawable of this name, so the small icon falls back to the app's icon.
        message.setNotifIcon("no_such_icon");

        new NotificationController(app).handleDownstreamMessage(message);

        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(app.getApplicationInfo().icon, notification.getSmallIcon().getResId());
    }

    @Test
    public void twoNotificationsWithSoundsInARowAreBothPosted() {
        clearFcmAndQueue(app);
        // AsyncTasks run on the calling thread instead of a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Both URLs are known to the shadow player: 1000 ms long, prepared after 10 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/a.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 10));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/b.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 10));
        NotificationController controller = new NotificationController(app);

        controller.handleDownstreamMessage(message("notification-controller-sound-a", "http://127.0.0.1/a.mp3"));
        controller.handleDownstreamMessage(message("notification-controller-sound-b", "http://127.0.0.1/b.mp3"));
        // 100 ms on the main looper outlasts both 10 ms preparations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // The second sound must not keep the second notification from being posted.
        assertEquals(2, notifications.size());
    }

    @Test
    public void notificationIsPostedWhenItsSoundFails() {
        clearFcmAndQueue(app);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // a sound that cannot be the player's source
        new NotificationController(app).handleDownstreamMessage(
                message("notification-controller-no-sound", "http://127.0.0.1/unknown.mp3"));
        assertEquals(1, notifications.size());

        // one whose preparation fails
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/c.mp3"), new ShadowMediaPlayer.MediaInfo(1000, -1));
        AtomicReference<ShadowMediaPlayer> player = new AtomicReference<>();
        // Captures the player the controller creates, so the test can fire its error.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player.set(shadow));
        new NotificationController(app).handleDownstreamMessage(
                message("notification-controller-failed-sound", "http://127.0.0.1/c.mp3"));
        // Simulates an I/O error while the sound is being prepared.
        player.get().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // The notification is posted even though its sound failed.
        assertEquals(2, notifications.size());
    }
}
