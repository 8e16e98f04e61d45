// Stand-in for the Google Analytics SDK class GoogleAnalytics, for this project's runs and tests.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class GoogleAnalytics {

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new instance, unlike the SDK, which hands back one shared instance.
     */
    public static GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        return new GoogleAnalytics(app != null ? app : context);
    }

    /**
     * Reads the tracker config XML and takes the value of
     * {@code <string name="ga_trackingId">} as the tracker's id.
     */
    public Tracker newTracker(int xmlResId) {
        String trackingId = null;
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT && trackingId == null) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText().trim();
                }
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("analytics", "Cannot read tracker config " + xmlResId, e);
        } finally {
            parser.close();
        }
        if (trackingId == null) {
            Log.w("analytics", "No ga_trackingId in tracker config " + xmlResId);
        }
        return new Tracker(trackingId);
    }
}
