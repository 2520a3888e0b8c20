package co.ronash.pushe.controller.controllers;

import static co.ronash.pushe.SdkTestSupport.clearFcmAndQueue;
import static co.ronash.pushe.SdkTestSupport.runScheduled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import co.ronash.pushe.message.downstream.UpdateSubscriptionsDownstreamMessage;
import co.ronash.pushe.task.Result;
import co.ronash.pushe.task.tasks.SubscribeTask;
import co.ronash.pushe.topic.Topic;
import co.ronash.pushe.topic.TopicStore;
import co.ronash.pushe.util.Pack;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

/*
 * A push cannot carry topics (see GcmHandlerTest), so the message here gets them as the factory
 * would set them.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionControllerTest {

    @Test
    public void topicsAreSubscribedAndAFailedOneIsLeftToSubscribeTask() {
        Application app = RuntimeEnvironment.getApplication();
        clearFcmAndQueue(app);
        // The same set is read after each step, so later subscriptions show in it.
        Set<String> subscribed = FirebaseMessaging.getInstance().getTopics();
        UpdateSubscriptionsDownstreamMessage message = (UpdateSubscriptionsDownstreamMessage)
                new UpdateSubscriptionsDownstreamMessage.Factory().buildMessage(new Pack());
        // No unsubscriptions; the message is reused with only its subscribe list changed.
        message.setUnsubscribeFrom(Collections.<Topic>emptyList());
        SubscriptionController controller = new SubscriptionController(app);

        message.setSubscribeTo(Collections.singletonList(new Topic("news")));
        controller.handleDownstreamMessage(message);
        assertTrue(subscribed.contains("news"));
        // The topic is kept in the SDK's store as well as subscribed with FCM.
        assertTrue(TopicStore.getInstance().getTopics(app).contains("news"));

        // Every FCM call now fails, so "sport" cannot be subscribed directly and is left to
        // SubscribeTask.
        FirebaseMessaging.getInstance().setFailure(new IOException("SERVICE_NOT_AVAILABLE"));
        message.setSubscribeTo(Collections.singletonList(new Topic("sport")));
        controller.handleDownstreamMessage(message);
        // Cleared before the task runs, so a subscribe made by the task would succeed.
        FirebaseMessaging.getInstance().setFailure(null);

        // SubscribeTask reads its operation and its topics from one hidden key, and splits the
        // topics on an emptied separator: its operation is then "sport", neither subscribe nor
        // unsubscribe, so it ends without subscribing
        assertEquals(Collections.singletonList(Result.SUCCESS), runScheduled(app, SubscribeTask.class));
        assertFalse(subscribed.contains("sport"));
        // Only "news" remains.
        assertEquals(1, subscribed.size());
    }
}
