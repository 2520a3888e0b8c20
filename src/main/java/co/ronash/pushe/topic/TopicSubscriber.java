package co.ronash.pushe.topic;

import android.content.Context;

import co.ronash.pushe.internal.log.LogData;
import co.ronash.pushe.internal.log.Logger;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

/**
 * Subscribes the app's FCM registration to topics
 */
public class TopicSubscriber {

    public TopicSubscriber(Context context) {
    }

    /**
     * @throws IOException              when FCM cannot be reached; the caller tries again later
     * @throws IllegalArgumentException when the topic's name is not valid
     */
    public void subscribe(String topic) throws IOException {
        // FirebaseMessaging.getInstance() is the default app's instance; every subscribe and
        // unsubscribe of this class goes through it.
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public void unsubscribe(String topic) throws IOException {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    /**
     * Subscribes to a channel that the server sends to, as "broadcast"; a failure is only logged,
     * as the channel is subscribed to again with each new token
     */
    public void subscribeToChannel(String channel) {
        try {
            // Both a network failure and an invalid channel name end up in the catch below, so
            // this never throws.
            subscribe(channel);
        } catch (IOException | IllegalArgumentException e) {
            // String.valueOf(e) keeps the exception's class and message next to the channel name.
            Logger.warning("Subscribing to channel failed", new LogData("Channel", channel, "Error", String.valueOf(e)));
        }
    }
}
