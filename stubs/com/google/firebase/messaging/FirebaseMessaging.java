package com.google.firebase.messaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging, which needs Google Play services and Google's servers.
 * It hands out one token per sender, records the topics subscribed to and keeps the upstream
 * messages sent in an outbox that tests read. A test can make its calls fail with an IOException,
 * as the real service does when it cannot be reached. Downstream pushes, acks and send errors are
 * handed to the app's FirebaseMessagingService by the tests.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Map<String, String> mTokens = new HashMap<>();
    private final Set<String> mTopics = new HashSet<>();
    private final List<RemoteMessage> mOutbox = new ArrayList<>();
    private IOException mFailure;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken(String senderId) throws IOException {
        fail();
        String token = mTokens.get(senderId);
        if (token == null) {
            token = senderId + ":" + UUID.randomUUID();
            mTokens.put(senderId, token);
        }
        return token;
    }

    public synchronized void subscribeToTopic(String topic) throws IOException {
        checkTopic(topic);
        fail();
        mTopics.add(topic);
    }

    public synchronized void unsubscribeFromTopic(String topic) throws IOException {
        checkTopic(topic);
        fail();
        mTopics.remove(topic);
    }

    public synchronized void send(RemoteMessage message) throws IOException {
        fail();
        // Only kept in the outbox and never delivered, unlike FCM, which sends the message
        // upstream.
        mOutbox.add(message);
    }

    /** Topics subscribed to, as tests read them */
    public synchronized Set<String> getTopics() {
        return mTopics;
    }

    /** Upstream messages sent, oldest first */
    public synchronized List<RemoteMessage> getOutbox() {
        return mOutbox;
    }

    /** Makes every later call throw the exception, until it is set back to null */
    public synchronized void setFailure(IOException failure) {
        mFailure = failure;
    }

    private void fail() throws IOException {
        if (mFailure != null)
            throw mFailure;
    }

    private static void checkTopic(String topic) {
        if (topic == null || !topic.matches("[a-zA-Z0-9_.~%-]+"))
            throw new IllegalArgumentException("Invalid topic name: " + topic);
    }
}
