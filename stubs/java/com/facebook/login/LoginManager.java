// Stand-in for the Facebook SDK class LoginManager, for this project's runs and tests.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookStandIn;

import java.util.Collection;

/** Logs in as FacebookStandIn's account, answering at once through the registered callback. */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private CallbackManager callbackManager;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /** The latest manager registered on is the one a log in answers through. */
    public void registerCallback(CallbackManager callbackManager,
            FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        FacebookStandIn.registerCallback(callbackManager, LoginManager.class, callback);
    }

    /**
     * With an account: its token with these permissions, onSuccess, then the profile in a later
     * main looper message. Without one the user backed out: onCancel.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> callback =
                FacebookStandIn.registeredCallback(callbackManager, LoginManager.class);
        AccessToken token = FacebookStandIn.logIn(permissions);
        if (callback == null) {
            return;
        }
        if (token == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(new LoginResult());
        }
    }
}
