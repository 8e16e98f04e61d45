/*
 * Holds the event action and label strings used for analytics, and sends notification events
 * through the application's notification tracker.
 */
package com.nortalor.spidersolitaire.notificationsample;

import com.nortalor.spidersolitaire.MyApp;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class NotificationUtils {

    public static String POPUP_CLICKED_YES = "Popup Clicked Yes";
    public static String POPUP_CLICKED_NO = "Popup Clicked No";
    public static String NOTIFICATION_CLICKED = "Notification Clicked";
    public static String ICON_CLICKED = "Icon Clicked";
    public static String POPUP_SHOWN = "Popup Shown";
    public static String NOTIFICATION_SHOWN = "Notification Shown";

    public static String FLURRY_POPUP_CLICK = "Popup Clicked";
    public static String FLURRY_NOTIFICATION_CLICK = "Notification Clicked";
    public static String FLURRY_ICON_CLICK = "Icon Clicked";
    public static String FLURRY_NOTIFICATION_SHOWN="Notification Shown";
    public static String FLURRY_POPUP_SHOWN="Popup Shown";
    public static String FLURRY_PROMOTED_URL="Promoted Url";

    /**
     * Sends one Google Analytics event hit with the given category, action and label;
     * MyApp.getContext() must return the MyApp application object, since it is cast to MyApp to
     * reach the tracker.
     */
    public static void sendNotificationEvent(String category, String action, String label) {
        Tracker t = ((MyApp) MyApp.getContext()).getNotificationTracker();
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }
}
