/*
 * Picks one target, launches it with FLAG_ACTIVITY_CLEAR_TOP and finishes straight away, so this
 * activity never stays on screen.
 */
package com.nortalor.spidersolitaire.notificationsample;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Opened by the cross-promotion popup's Yes: opens the url it is given, else the named class, else
 * the developer page. SetPopUp has already sent the click to analytics.
 */
public class PopupClicked extends Activity {

    private static final String GAME_GOOGLEPLAY_URL = "https://play.google.com/store/apps/developer?id=Sample+Developer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        String cn = getIntent().getStringExtra("cn");
        // The default target; it stays when neither a url nor a class name is usable.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(GAME_GOOGLEPLAY_URL));
        if (url != null && url.length() > 0) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if (cn != null && cn.length() > 0) {
            try {
                // An explicit intent for a class inside this app; if the class is not found, the
                // default intent above is kept.
                i = new Intent(getApplicationContext(), Class.forName(cn));
            } catch (ClassNotFoundException e) {
                Log.e(NotificationConstants.POPUP_LOG_TAG, "No class " + cn);
            }
        }
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException ex) {
            Log.e(NotificationConstants.POPUP_LOG_TAG, "Exception:" + ex.getMessage());
        }
        // Finishes whether or not a matching activity was found.
        finish();
    }
}
