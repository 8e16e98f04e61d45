// Stand-in for the Facebook SDK class AppInviteDialog, for this project's runs and tests.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookStandIn;
import com.facebook.share.model.AppInviteContent;

/** The invite is sent at once, answering through the registered callback. */
public class AppInviteDialog {

    public static class Result {

        Result() {
        }
    }

    private CallbackManager callbackManager;

    public AppInviteDialog(Activity activity) {
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callbackManager = callbackManager;
        FacebookStandIn.registerCallback(callbackManager, AppInviteDialog.class, callback);
    }

    public void show(AppInviteContent content) {
        FacebookCallback<Result> callback =
                FacebookStandIn.registeredCallback(callbackManager, AppInviteDialog.class);
        Log.i("facebook", "app invite sent");
        if (callback != null) {
            callback.onSuccess(new Result());
        }
    }
}
