/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: one push as it arrives, its sender, its
 * data payload (empty when it has none) and its notification block (null when it has none).
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * A push from the given sender; data may be null for none, and a notification block is
     * present when its body or sound is not null.
     */
    public RemoteMessage(String from, Map<String, String> data, String notificationBody,
                         String notificationSound) {
        this.from = from;
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notificationBody == null && notificationSound == null
                ? null : new Notification(notificationBody, notificationSound);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;
        private final String sound;

        Notification(String body, String sound) {
            this.body = body;
            this.sound = sound;
        }

        public String getBody() {
            return body;
        }

        public String getSound() {
            return sound;
        }
    }
}
