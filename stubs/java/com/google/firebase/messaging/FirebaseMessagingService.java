// Stand-in for the Firebase Cloud Messaging class FirebaseMessagingService, for this project's runs and tests.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public abstract class FirebaseMessagingService extends Service {

    /** Hands this instance's token to onNewToken, as happens when a token is issued. */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            onNewToken(InstanceID.getInstance(this).getToken(getPackageName(), "FCM", null));
        } catch (IOException e) {
            Log.w("FirebaseMessaging", "No token", e);
        }
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
