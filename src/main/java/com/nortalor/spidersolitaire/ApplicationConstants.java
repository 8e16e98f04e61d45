package com.nortalor.spidersolitaire;

/**
 * Fields here are implicitly public static final; callers inline these values.
 */
public interface ApplicationConstants {
    String GOOGLE_PROJ_ID = "YOUR_GOOGLE_PROJECT_NUMBER";    // place your project number here
    String MSG_KEY = "msg"; // message key for received messages
}
