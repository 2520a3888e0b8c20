package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for an FCM message (see FirebaseMessaging): a downstream push handed to the app, or an
 * upstream message the app sends.
 */
public class RemoteMessage {
    private final String mFrom;
    private final String mTo;
    private final String mMessageId;
    private final Map<String, String> mData;

    public RemoteMessage(String from, String to, String messageId, Map<String, String> data) {
        mFrom = from;
        mTo = to;
        mMessageId = messageId;
        mData = data;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getTo() {
        return mTo;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public Map<String, String> getData() {
        // Gives back whatever map was passed in, null included. FCM's getData gives an empty map
        // when a message has no data.
        return mData;
    }
}
