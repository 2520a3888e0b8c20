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
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

/*
 * A push cannot give a notification a title (see GcmHandlerTest), so the message here gets its
 * fields as NotificationBuildTask's stored messages would have them.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notificationIsPostedAndItsIntentsRunNotificationHandleTaskInTheTaskService() {
        clearFcmAndQueue(app);
        NotificationDownstreamMessage message = (NotificationDownstreamMessage)
                new NotificationDownstreamMessage.Factory().buildMessage(new Pack());
        message.setMessageId("notification-controller-test");
        message.setTitle("Title");
        message.setContent("Content");
        NotificationDownstreamMessage.Button button = new NotificationDownstreamMessage.Button();
        button.setText("Open");
        button.setId(3);
        message.setButtons(Collections.singletonList(button));

        new NotificationController(app).handleDownstreamMessage(message);

        ShadowNotificationManager notificationManager =
                shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
        assertEquals(1, notificationManager.size());
        Notification notification = notificationManager.getAllNotifications().get(0);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, queuedUpstream(app)); // the publish status

        // a tap reaches the host app as a broadcast, and its upstream message is queued; the
        // notification id stands under a hidden key, so the notification is not cancelled
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TaskService.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildIntentService(TaskService.class, tap).create().handleIntent();
        Intent click = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(app.getPackageName(), click.getAction());
        assertEquals(2, queuedUpstream(app));
        assertEquals(1, notificationManager.size());

        // a button's intent carries its id under that key, and the task stops at cancelling the
        // notification: it asks getSystemService for a hidden name and gets null
        Intent buttonTap = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildIntentService(TaskService.class, buttonTap).create().handleIntent();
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
        message.setImageUrl("http://127.0.0.1:1/image.png");

        new NotificationController(app).handleDownstreamMessage(message);

        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).size());
        // the task's data keeps the message id and the retry flag under one hidden key, so it looks
        // for the message "true", finds none, and reports the notification as failed
        assertEquals(Collections.singletonList(Result.FAIL), runScheduled(app, NotificationBuildTask.class));
        assertEquals(1, queuedUpstream(app));
    }
}
