/*
 * Trampoline activity opened from the reminder notification: it reads the url and cn extras, picks
 * a destination, records a click event through NotificationUtils and then finishes itself.
 */
package com.nortalor.spidersolitaire.notificationsample;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class NotificationClicked extends Activity {

    /**
     * Fallback destination, opened as a link whenever neither extra gives a usable target.
     */
    private static final String GAME_GOOGLEPLAY_URL = "https://play.google.com/store/apps/developer?id=Sample+Developer";

    protected int _splashTime = 0; // time to display the splash screen in ms
    String url = "", cn = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(NotificationConstants.NOTIF_LOG_TAG, "In notification clicked");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            if (extras.containsKey("cn"))
                cn = extras.getString("cn");
            if (extras.containsKey("url"))
                url = extras.getString("url");
        }

        // With _splashTime at 0, the choice runs on the main thread just after onCreate returns
        // rather than inside it.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i;
                Map<String, String> dimenVars = new HashMap<>();
                String label = GAME_GOOGLEPLAY_URL;
                Intent iWeb = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(GAME_GOOGLEPLAY_URL));

                Log.e(NotificationConstants.NOTIF_LOG_TAG, "In run: close()");
                dimenVars.put(NotificationUtils.FLURRY_PROMOTED_URL, GAME_GOOGLEPLAY_URL);

                // Precedence is url, then cn, then the fallback link. Example: an empty url and a
                // cn naming no class in the app make Class.forName throw, so the fallback opens.
                // An extra present with a null value makes length() throw into the outer catch,
                // with the same result.
                try {
                    if (url.length() > 0) {
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        dimenVars.put(NotificationUtils.FLURRY_PROMOTED_URL, url);
                        label = url;
                    }
                    else if (cn.length() > 0) {
                        try {
                            i = new Intent(getApplicationContext(), Class.forName(cn));
                            dimenVars.put(NotificationUtils.FLURRY_PROMOTED_URL, cn);
                            label = cn;
                        } catch (Exception e) {
                            i = iWeb;
                            dimenVars.put(NotificationUtils.FLURRY_PROMOTED_URL, GAME_GOOGLEPLAY_URL);
                        }
                    } else {
                        i = iWeb;
                        dimenVars.put(NotificationUtils.FLURRY_PROMOTED_URL, GAME_GOOGLEPLAY_URL);
                    }
                } catch (Exception ex) {
                    i = iWeb;
                    dimenVars.put(NotificationUtils.FLURRY_PROMOTED_URL, GAME_GOOGLEPLAY_URL);
                }

                // setFlags replaces any flags on the chosen intent with CLEAR_TOP alone.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    // The event is sent before starting the activity, so a click is counted even
                    // when no activity handles the intent; finish() runs in both cases.
                    NotificationUtils.sendNotificationEvent("spidersolitaire", NotificationUtils.NOTIFICATION_CLICKED, label);
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    Log.e(NotificationConstants.NOTIF_LOG_TAG, "Exception:" + ex.getMessage());
                }
                finish();
            }
        }, _splashTime);

    }


}
