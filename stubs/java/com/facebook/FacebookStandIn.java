// Not a Facebook SDK class: the local account behind this project's stand-ins for the Facebook SDK
// classes, which the project's runs and tests set up here.
package com.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The account a log in signs in as, the app requests waiting for it and the links it shared. Like
 * the rest of the Android SDK it is meant for the main thread: nothing here is synchronized.
 */
public final class FacebookStandIn {

    static final String TAG = "facebook";

    static String accountId;
    static String accountName;
    static String accountEmail;
    static final List<String> friendIds = new ArrayList<>();
    static final List<String> appRequests = new ArrayList<>();
    private static final List<String> shared = new ArrayList<>();

    private FacebookStandIn() {
    }

    /**
     * The account a log in signs in as, with its friends' ids. A null id means no account, so a log
     * in is cancelled. A current token is left as it is.
     */
    public static void setAccount(String id, String name, String email, String... friends) {
        accountId = id;
        accountName = id == null ? null : name;
        accountEmail = id == null ? null : email;
        friendIds.clear();
        if (id != null && friends != null) {
            friendIds.addAll(Arrays.asList(friends));
        }
        Log.i(TAG, id == null ? "no account"
                : "account " + id + " (" + name + ", " + email + "), friends " + friendIds);
    }

    /** An app request (a life request) waiting for the user until a Graph delete removes it. */
    public static void addAppRequest(String requestId) {
        appRequests.add(requestId);
        Log.i(TAG, "app request " + requestId + " waiting");
    }

    /** The ids of the app requests still waiting, oldest first. */
    public static List<String> appRequests() {
        return new ArrayList<>(appRequests);
    }

    /** The links the share dialog posted, oldest first. */
    public static List<String> shared() {
        return new ArrayList<>(shared);
    }

    /**
     * No account, signed out, no app requests, nothing shared and no current profile. Profile
     * trackers are stopped without being told, so none carries over into the next run.
     */
    public static void reset() {
        accountId = null;
        accountName = null;
        accountEmail = null;
        friendIds.clear();
        appRequests.clear();
        shared.clear();
        AccessToken.setCurrentAccessToken(null);
        ProfileTracker.stopAll();
        Profile.setCurrentProfile(null);
        Log.i(TAG, "reset: no account, signed out, no app requests, nothing shared");
    }

    // The rest is for the stand-in classes in the login and share packages, not for runs and tests.

    /**
     * With an account, the current token becomes one for it with these permissions and the current
     * profile is cleared; the account's profile is made current in a later main looper message, as
     * the real profile fetch is asynchronous. Returns the token, or null without an account.
     */
    public static AccessToken logIn(Collection<String> permissions) {
        if (accountId == null) {
            Log.i(TAG, "log in cancelled: no account");
            return null;
        }
        final AccessToken token = new AccessToken(accountId, permissions);
        final Profile profile = new Profile(accountId, accountName);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(null);
        Log.i(TAG, "logged in as " + accountId + " with " + token.getPermissions());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A later log in or a reset has replaced the token, and with it this profile.
                if (AccessToken.getCurrentAccessToken() == token) {
                    Profile.setCurrentProfile(profile);
                    Log.i(TAG, "profile " + profile.getId() + " (" + profile.getName() + ") current");
                }
            }
        });
        return token;
    }

    /**
     * Posts the link as the signed-in user and returns the new post's id. Throws when nobody is
     * signed in or the link is not an http(s) link.
     */
    public static String share(Uri link) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            throw new FacebookException("Nobody is signed in to share as");
        }
        String scheme = link == null ? null : link.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            throw new FacebookException("Not an http(s) link: " + link);
        }
        shared.add(link.toString());
        String postId = token.getUserId() + "_" + shared.size();
        Log.i(TAG, "shared " + link + " as post " + postId);
        return postId;
    }

    /** The account's friends' ids; none without an account. */
    public static List<String> friends() {
        return new ArrayList<>(friendIds);
    }

    /**
     * Registers the callback for one kind of caller (LoginManager, ShareDialog, ...) on a manager
     * from CallbackManager.Factory.create(). A later one for the same kind replaces it.
     */
    public static void registerCallback(CallbackManager manager, Class<?> caller,
            FacebookCallback<?> callback) {
        ((CallbackRegistry) manager).callbacks.put(caller, callback);
    }

    /** The callback registered for that kind of caller on the manager, or null. */
    @SuppressWarnings("unchecked")
    public static <RESULT> FacebookCallback<RESULT> registeredCallback(CallbackManager manager,
            Class<?> caller) {
        if (manager == null) {
            return null;
        }
        return (FacebookCallback<RESULT>) ((CallbackRegistry) manager).callbacks.get(caller);
    }

    /** The CallbackManager implementation. No Facebook activity runs here, so no result is for it. */
    static final class CallbackRegistry implements CallbackManager {

        final Map<Class<?>, FacebookCallback<?>> callbacks = new HashMap<>();

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }
    }
}
