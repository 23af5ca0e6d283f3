// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging, not served
// by Maven Central): built from a message intent's extras, as the real one is. The data map holds
// every extra outside the "google." and "gcm." keys; "gcm.notification.body" is the notification
// body.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Keeps "from", "message_type" and "collapse_key", which the real getData leaves out.
            if (!key.startsWith("google.") && !key.startsWith("gcm.") && value != null) {
                data.put(key, value.toString());
            }
        }
        String body = extras.getString("gcm.notification.body");
        notification = body == null ? null : new Notification(body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    @Override
    public String toString() {
        return "RemoteMessage{data=" + data + ", body=" + (notification == null ? null : notification.body) + "}";
    }
}
