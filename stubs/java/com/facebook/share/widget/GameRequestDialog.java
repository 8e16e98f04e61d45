// Stand-in for the Facebook SDK class GameRequestDialog, for this project's runs and tests.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookStandIn;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

/**
 * The user picks all of the account's friends at once, answering through the registered
 * callback; with no friends to pick the user backs out.
 */
public class GameRequestDialog {

    public static class Result {

        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    private static int requestsSent;

    private CallbackManager callbackManager;

    public GameRequestDialog(Activity activity) {
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callbackManager = callbackManager;
        FacebookStandIn.registerCallback(callbackManager, GameRequestDialog.class, callback);
    }

    /**
     * Unlike the SDK dialog, which validates the content and lets the user choose recipients
     * before answering later through the CallbackManager, this stub ignores the content and
     * answers before returning.
     */
    public void show(GameRequestContent content) {
        FacebookCallback<Result> callback =
                FacebookStandIn.registeredCallback(callbackManager, GameRequestDialog.class);
        List<String> recipients = FacebookStandIn.friends();
        if (recipients.isEmpty()) {
            Log.i("facebook", "game request cancelled: no friends to pick");
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        requestsSent++;
        // Ids count up across every dialog in the process, unlike the SDK's ids, which the server
        // issues.
        String requestId = "request_" + requestsSent;
        Log.i("facebook", "game request " + requestId + " sent to " + recipients);
        if (callback != null) {
            callback.onSuccess(new Result(requestId, recipients));
        }
    }
}
