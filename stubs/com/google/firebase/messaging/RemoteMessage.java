// Stand-in for Firebase Cloud Messaging's RemoteMessage, built from what the sender gives.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Notification notification;
    private final Map<String, String> data;

    public RemoteMessage(String from, String title, String body, Map<String, String> data) {
        this.from = from;
        this.notification = new Notification(title, body);
        this.data = data;
    }

    /** A data-only message: it has no notification payload, so getNotification() gives null. */
    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.notification = null;
        this.data = data;
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getFrom() {
        return from;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
