// Stand-in for the Google Cloud Messaging class GoogleCloudMessaging, for this project's runs and tests.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
