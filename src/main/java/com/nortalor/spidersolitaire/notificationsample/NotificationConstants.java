package com.nortalor.spidersolitaire.notificationsample;

public class NotificationConstants {
    public static final String POPUP_LOG_TAG="BsWPopup";
    public static final String EXIT_POPUP_LOG_TAG="BsWExitPopup";
    public static final String NOTIF_LOG_TAG="BsWNotification";

    /**
     * The notification server's base URL: a setting that runs and tests point elsewhere.
     */
    public static String NOTIFICATION_SERVICE_URL = "http://203.0.113.5:8080/NotificationService/";
}
