// Stand-in for the Google Analytics SDK class Tracker, for this project's runs and tests.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private volatile boolean advertisingIdCollection;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    /** Logs the hit instead of sending it. */
    public void send(Map<String, String> hit) {
        Log.i("analytics", trackingId + " " + hit);
    }
}
