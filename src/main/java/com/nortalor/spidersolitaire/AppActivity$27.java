package com.nortalor.spidersolitaire;

import android.widget.Toast;

import com.android.volley.VolleyError;

import org.json.JSONObject;

class AppActivity$27 implements Callback {
    private final /* synthetic */ String val$requestCallName;
    
    AppActivity$27(final String val$requestCallName) {
        this.val$requestCallName = val$requestCallName;
    }
    
    @Override
    public void responseRecieved(final String responseStr) {
        // Cancels the runnable stored under this request name, so it cannot fire after a reply has
        // arrived.
        AppActivity.handler.removeCallbacks(AppActivity.hashMapForRunnable.get(this.val$requestCallName));
        AppActivity.activity.runOnGLThread(new AppActivity$27$1(this, responseStr, val$requestCallName));
        // The toast shows only when showToastFlag is set; a failure is printed, not rethrown.
        if (AppActivity.showToastFlag) {
            try {
                Toast.makeText(AppActivity.activity.getBaseContext(),  "jsonString = " + responseStr, 1).show();
            }
            catch (Exception e) {
                System.out.println("responseRecieved exception on fetch jsonString = " + e);
            }
        }
    }

    @Override
    public void responseRecievedJsonObj(final JSONObject response) {
    }

    @Override
    public void onError(final VolleyError error) {
    }
}
