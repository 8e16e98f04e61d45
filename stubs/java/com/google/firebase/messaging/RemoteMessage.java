// Stand-in for the Firebase Cloud Messaging class RemoteMessage, for this project's runs and tests.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Built from a message bundle: "from" is the sender, "gcm.notification.title" and
 * "gcm.notification.body" make the notification, and every other key is data.
 */
public class RemoteMessage {

    private static final String KEY_FROM = "from";
    private static final String KEY_TITLE = "gcm.notification.title";
    private static final String KEY_BODY = "gcm.notification.body";

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        from = bundle.getString(KEY_FROM);
        Map<String, String> map = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Keys such as "gcm.notification.icon", "collapse_key" or any "google." key still land
            // in data in this stub, and non-string values are turned into text; the Firebase class
            // leaves out reserved "gcm." and "google." keys and non-string values.
            if (!key.equals(KEY_FROM) && !key.equals(KEY_TITLE) && !key.equals(KEY_BODY)) {
                Object value = bundle.get(key);
                map.put(key, value == null ? null : value.toString());
            }
        }
        data = Collections.unmodifiableMap(map);
        if (bundle.containsKey(KEY_TITLE) || bundle.containsKey(KEY_BODY)) {
            notification = new Notification(bundle.getString(KEY_TITLE),
                    bundle.getString(KEY_BODY));
        } else {
            notification = null;
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null when the message has no notification payload. */
    public Notification getNotification() {
        return notification;
    }

    @Override
    public String toString() {
        String n = notification == null ? "null"
                : "{title=" + notification.getTitle() + ", body=" + notification.getBody() + "}";
        return "RemoteMessage{from=" + from + ", data=" + data + ", notification=" + n + "}";
    }

    public static class Notification {

        private final String title;
        private final String body;

        private Notification(String title, String body) {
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
