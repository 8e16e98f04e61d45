/*
 * Wraps the Facebook Android SDK for one Activity: logins with read and publish permissions, Graph
 * requests, share dialogs, direct posts, app invites and game requests. The constructor creates a
 * CallbackManager and registers loginCallback with the LoginManager, so the host must forward
 * onActivityResult for any login or dialog result to arrive. Login and dialog results go to
 * whatever listener sits in loginListener or shareListener when they come back, and each entry
 * point sets that field first. Direct posts check for a token, ask for publish_actions when it is
 * missing, then hand the work to ShareImageAndLink. Profile and friend reads are delegated to the
 * facebook_info_friends classes.
 */
package norraria.facebookdemo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import norraria.facebook_info_friends.GetUserBasicInformation;
import norraria.facebook_info_friends.GetUserFriends;
import norraria.listeners.FbFriendsListener;
import norraria.listeners.GetRequestInfoListener;
import norraria.listeners.GetUserInfoListener;
import norraria.listeners.InvitedFriendsIdsListener;
import norraria.listeners.LoginListener;
import norraria.listeners.ShareListener;
import norraria.share.ShareImageAndLink;
import norraria.share.ShareVideo;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHandler {

    /**
     * Log tag used by showLogs for every debug line.
     */
    private static final String LOG = "RESULT";
    /**
     * Public and static, so one switch turns off debug output for every caller, including the
     * profile and friends helpers that call showLogs.
     */
    public static boolean ON_DEBUG_LOG = true;
    Context context;
    Activity activity;
    /**
     * Shared by login, the share dialogs and the game request dialog; results reach their
     * callbacks only through onActivityResult.
     */
    CallbackManager callbackManager;
    /**
     * A single slot: set by loginWithReadPermission and loginWithPublishPermission and read by
     * loginCallback when a result returns, so a chained login replaces the listener stored before
     * it.
     */
    LoginListener loginListener;
    /**
     * Read by shareCallback; only the dialog share methods set it.
     */
    ShareListener shareListener;

    public FacebookHandler(Activity activity) {
        super();
        this.context = activity;
        this.activity = activity;
        // Must be created before initializeLoginManager registers loginCallback against it.
        callbackManager = CallbackManager.Factory.create();
        initializeLoginManager();

    }

    /**
     * Sends a Graph delete for the object id; the reply is only logged and is never passed to a
     * listener.
     */
    private void deleteFromFb(AccessToken accessToken, final String graphRequestId) {
        GraphRequest.newDeleteObjectRequest(accessToken, graphRequestId,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        showLogs("onCompleted response:" + response);

                    }
                }).executeAsync();
    }

    private void initializeLoginManager() {
        showLogs("Intialize login manager");
        // Login results come back to loginCallback only through this handler's callbackManager, so
        // onActivityResult must be forwarded.
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
    }

    /**
     * Returns at once when no one is logged in; otherwise reads the comma-separated request_ids
     * query parameter from the URI in the intent that started the activity.
     */
    private void isCoinRequest() {
        if (AccessToken.getCurrentAccessToken() == null) {
            return; // ignore app link if user is logged out
        }
        Uri targetUri = activity.getIntent().getData();
        Log.e("targert", "Target uri: " + targetUri);
        if (targetUri != null) {
            String graphRequestIDsForSendingUser = targetUri.getQueryParameter("request_ids");
            System.out.println("graphRequestIDsForSendingUser  " + graphRequestIDsForSendingUser);
            if (graphRequestIDsForSendingUser != null) {
                String[] eachIdArray = graphRequestIDsForSendingUser.split(",");
            }
        }
    }

    /**
     * Adding "" turns a null argument into the text "null" before it reaches Log.d; nothing is
     * logged while ON_DEBUG_LOG is false.
     */
    public static void showLogs(String stringValue) {
        if (ON_DEBUG_LOG)
            Log.d(LOG, stringValue + "");

    }

    public void appInvites(String appLinkUrl, String previewImageUrl) {
        // When the dialog cannot be shown, the call does nothing and gives the caller no feedback.
        if (AppInviteDialog.canShow()) {

            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            AppInviteDialog.show(activity, content);
        }
    }

    public void facebookLogout() {
        // Clears the current token, so isFacebookLogin returns false afterwards.
        LoginManager.getInstance().logOut();
    }

    public AccessToken getAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    /**
     * Reads one request object by id and, on success, reports only its "from" object. With no
     * current token nothing is sent and the listener is never called.
     */
    public void getRequestInfo(final String requestID,
                               final GetRequestInfoListener getRequestInfoListener) {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();


        if (accessToken != null) {
            GraphRequest graphRequest;


            graphRequest = GraphRequest.newGraphPathRequest(accessToken, requestID,
                    new GraphRequest.Callback() {

                        @Override
                        public void onCompleted(GraphResponse response) {
                            System.out
                                    .println("getLifeRequestInfo ========================================================================= ");
                            try {
                                showLogs("onCompleted response:" + response);
                                // A Graph error goes to onFail with the error object and skips the
                                // delete.
                                FacebookRequestError error = response.getError();
                                if (error == null) {

                                    JSONObject json = response.getJSONObject();
                                    // the request is consumed once read
                                    deleteFromFb(accessToken, requestID);

                                    // If the body is null or has no "from" key, the exception is
                                    // caught below, printed, and the listener hears nothing.
                                    json = json.getJSONObject("from");

                                    if (getRequestInfoListener != null)
                                        getRequestInfoListener.onSuccess(json);
                                } else {
                                    if (getRequestInfoListener != null)
                                        getRequestInfoListener.onFail(error);
                                }
                            } catch (NumberFormatException e) {

                                e.printStackTrace();
                            } catch (JSONException e) {

                                e.printStackTrace();
                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                        }
                    });

            graphRequest.executeAsync();
        }


    }

    /**
     * A fresh helper per call keeps each listener in its own object, so overlapping calls do not
     * overwrite each other's listener.
     */
    public void getUserBasicInfo(GetUserInfoListener getUserInfoListener) {
        new GetUserBasicInformation(activity).getUserBasicInfo(getUserInfoListener);
    }

    public void getUserFriend(FbFriendsListener fbFriendsListener) {

        // Same pattern as getUserBasicInfo: one new GetUserFriends per request.
        new GetUserFriends(activity).getUserFriendList(fbFriendsListener);
    }

    /**
     * Checks the permissions granted to the current token; it needs someone to be logged in.
     */
    public boolean hasPermission(String permission) {
        return AccessToken.getCurrentAccessToken().getPermissions().contains(permission);
    }

    public boolean isFacebookLogin() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Starts a publish login unless the current token already holds publish_actions; in that case
     * only a toast shows and the listener is not called.
     */
    public void loginWithPublishPermission(LoginListener loginListener, List<String> permissions) {
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        this.loginListener = loginListener;
        // The null check runs first, so hasPermission is reached only when a token exists.
        if (currentAccessToken == null || !hasPermission("publish_actions"))
            LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
        else
            Toast.makeText(context, "You are already login", Toast.LENGTH_SHORT).show();
    }

    /**
     * Two-step login: read permissions first, then publish_actions, with the caller told only once
     * the whole chain ends.
     */
    public void loginWithReadAndPublishPermission(
            final LoginListener loginListener) {

        // once read login is done, any outcome of the publish step counts as success while logged in
        final LoginListener listenerForPublishPermission = new LoginListener() {

            @Override
            public void onLoginSuccess() {
                if (isFacebookLogin()) {
                    loginListener.onLoginSuccess();
                }
            }

            @Override
            public void onLoginException(FacebookException error) {
                if (isFacebookLogin()) {
                    loginListener.onLoginSuccess();
                }
            }

            @Override
            public void onLoginCancel() {
                if (isFacebookLogin()) {
                    loginListener.onLoginSuccess();
                }
            }
        };

        // Read-step listener: success starts the publish step, while an error or cancel is passed
        // straight to the caller. Starting the publish step overwrites loginListener, so its
        // result lands on listenerForPublishPermission.
        LoginListener loginListenerForReadPermission = new LoginListener() {

            @Override
            public void onLoginSuccess() {
                // When the read step already yields a token with publish_actions,
                // loginWithPublishPermission only shows a toast and neither inner listener is
                // called.
                loginWithPublishPermission(listenerForPublishPermission, Arrays.asList("publish_actions"));

            }

            @Override
            public void onLoginException(FacebookException error) {
                if (loginListener != null) {
                    loginListener.onLoginException(error);
                }

            }

            @Override
            public void onLoginCancel() {
                if (loginListener != null) {
                    loginListener.onLoginCancel();
                }

            }
        };

        // The three read permissions asked for in the first step.
        loginWithReadPermission(loginListenerForReadPermission, Arrays.asList("public_profile", "email", "user_friends"));
    }

    /**
     * The listener is stored before the login starts, because loginCallback reads the field when
     * the result returns.
     */
    public void loginWithReadPermission(LoginListener loginListener, List<String> permissions) {
        this.loginListener = loginListener;
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the CallbackManager; without this call no login, share or
        // game request callback fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {

    }

    public void onPause() {

    }

    public void onResume() {
        // The application context is cast to Application for app-event activation; nothing happens
        // when context is null.
        if (context != null)
            AppEventsLogger.activateApp((Application) context.getApplicationContext());
    }

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * Routes share dialog results to shareListener, which the dialog share methods set just before
     * opening the dialog. A cancel also shows a toast.
     */
    FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

        @Override
        public void onCancel() {
            showLogs("onCancel");
            shareListener.onShareCancel();
            Toast.makeText(context, "Post not posted successfully", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(FacebookException error) {
            showLogs("FacebookException " + error);
            shareListener.onShareException(error);
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            showLogs("onSuccess result: " + result);
            shareListener.onShareSuccess();
        }
    };

    FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {

            // Stores the new token as current, so later AccessToken.getCurrentAccessToken calls in
            // this class see the fresh login.
            AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
            showLogs("onSuccess Result" + loginResult.toString());
            // Which listener hears this depends on the last login method called before the result
            // came back.
            if (loginListener != null)
                loginListener.onLoginSuccess();

        }

        @Override
        public void onCancel() {
            showLogs("onCancel");
            if (loginListener != null)
                loginListener.onLoginCancel();
        }

        @Override
        public void onError(FacebookException error) {
            showLogs("FacebookException error" + error.toString());
            if (loginListener != null)
                loginListener.onLoginException(error);
        }
    };

    /**
     * Shares one bitmap with a caption through the share dialog; the outcome reaches shareListener
     * via shareCallback.
     */
    public void shareImageBitmapByDialog(Bitmap bitmap, final String caption, final ShareListener shareListener) {
        this.shareListener = shareListener;
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .setCaption(caption)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        // shareCallback is registered on this handler's callbackManager before the dialog opens,
        // so the result can be routed back.
        new ShareDialog(activity).registerCallback(callbackManager, shareCallback);
        ShareDialog.show(activity, content);
    }

    /**
     * Direct post flow: with no token only a toast shows. Without publish_actions, a publish login
     * runs first and the post is made from its onLoginSuccess. A failed or cancelled login posts
     * nothing and never calls shareListener.
     */
    public void shareImageBitmapWithCaptionOnly(final byte[] imageByte, final String caption, final ShareListener shareListener) {
        if (AccessToken.getCurrentAccessToken() != null) {
            if (!hasPermission("publish_actions")) {
                loginWithPublishPermission(new LoginListener() {

                    @Override
                    public void onLoginSuccess() {
                        new ShareImageAndLink(context)
                                .shareImageBytesWithCaptionOnly(imageByte, caption, shareListener);
                    }

                    @Override
                    public void onLoginException(FacebookException error) {
                    }

                    @Override
                    public void onLoginCancel() {
                    }
                }, Arrays.asList("publish_actions"));

            } else {
                new ShareImageAndLink(context).shareImageBytesWithCaptionOnly(imageByte, caption, shareListener);
            }
        } else {
            Toast.makeText(context, "Please Login With Facebook",
                    Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Same token and permission flow as shareImageBitmapWithCaptionOnly, posting an image by URL
     * with a caption.
     */
    public void shareImageUrlWithCaptionOnly(final String url, final String caption, final ShareListener shareListener) {

        if (AccessToken.getCurrentAccessToken() != null) {

            if (!hasPermission("publish_actions")) {
                loginWithPublishPermission(new LoginListener() {

                    @Override
                    public void onLoginSuccess() {
                        new ShareImageAndLink(context).shareImageUrlWithCaptionOnly(url, caption, shareListener);
                    }

                    @Override
                    public void onLoginException(FacebookException error) {
                    }

                    @Override
                    public void onLoginCancel() {
                    }
                }, Arrays.asList("publish_actions"));

            } else {
                new ShareImageAndLink(context).shareImageUrlWithCaptionOnly(url, caption, shareListener);

            }
        } else {
            Toast.makeText(context, "Please Login With Facebook", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Same token and permission flow, posting a message with a link.
     */
    public void shareLinkAndMessageOnly(final String message, final String url,
                                        final ShareListener shareListener) {
        if (AccessToken.getCurrentAccessToken() != null) {


            if (!hasPermission("publish_actions")) {
                loginWithPublishPermission(new LoginListener() {

                    @Override
                    public void onLoginSuccess() {
                        new ShareImageAndLink(context).shareLinkAndMessageOnly(message, url, shareListener);
                    }

                    @Override
                    public void onLoginException(FacebookException error) {
                    }

                    @Override
                    public void onLoginCancel() {
                    }
                }, Arrays.asList("publish_actions"));
            } else {
                new ShareImageAndLink(context)
                        .shareLinkAndMessageOnly(message, url, shareListener);

            }
        } else {
            Toast.makeText(context, "Please Login With Facebook", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Same token and permission flow, posting a message, a link and an image URL together.
     */
    public void shareLinkWithMessageAndImageUrl(final String message, final String url,
                                                final String imageURL, final ShareListener shareListener) {
        if (AccessToken.getCurrentAccessToken() != null) {


            if (!hasPermission("publish_actions")) {
                loginWithPublishPermission(new LoginListener() {

                    @Override
                    public void onLoginSuccess() {
                        new ShareImageAndLink(context).
                                shareLinkWithMessageAndImageUrl(message, url, imageURL, shareListener);
                    }

                    @Override
                    public void onLoginException(FacebookException error) {
                    }

                    @Override
                    public void onLoginCancel() {
                    }
                }, Arrays.asList("publish_actions"));
            } else {
                new ShareImageAndLink(context).
                        shareLinkWithMessageAndImageUrl(message, url, imageURL, shareListener);

            }
        } else {
            Toast.makeText(context, "Please Login With Facebook", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Hands the work to ShareVideo without checking the token or permissions here.
     */
    public void shareVideoThroughUrl(String videoUrl, String contentPath, String description, ShareListener shareListener) {
        new ShareVideo(context).shareVideoUrl(videoUrl, contentPath, description, shareListener);
    }

    /**
     * Dialog share of a link with title, description and preview image; both url and imgurl go
     * through Uri.parse.
     */
    public void sharelinkAndImageUrlByDialog(ShareListener shareListener, String title, String description,
                                             String url, String imgurl) {
        this.shareListener = shareListener;
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(description)
                .setContentUrl(Uri.parse(url))
                .setImageUrl(Uri.parse(imgurl))
                .build();
        new ShareDialog(activity).registerCallback(callbackManager, shareCallback);
        ShareDialog.show(activity, content);
    }

    /**
     * Like sharelinkAndImageUrlByDialog but without a preview image.
     */
    public void sharelinkByDialog(ShareListener shareListener, String title, String description,
                                  String url) {
        this.shareListener = shareListener;
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(title)
                .setContentDescription(description)
                .setContentUrl(Uri.parse(url))
                .build();
        new ShareDialog(activity).registerCallback(callbackManager, shareCallback);
        ShareDialog.show(activity, content);
    }

    /**
     * Opens a game request dialog for object gId; the recipients, error or cancel go to listener.
     * With no token only a toast is shown.
     */
    public void showGameRequestDialog(String message, String title, String gId,
                                      final InvitedFriendsIdsListener listener) {

        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            Toast.makeText(context, "Please Login With Facebook", Toast.LENGTH_SHORT).show();
        } else {
            GameRequestDialog gameRequestDialog = new GameRequestDialog(activity);
            // The callback is registered before show so the dialog result, routed through
            // onActivityResult, reaches it.
            gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {

                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    showLogs("onSuccess result:" + result);
                    // Ids of the users the request was sent to, handed to the listener unchanged.
                    List<String> ids = result.getRequestRecipients();
                    if (listener != null)
                        listener.onSuccess(ids);
                }

                @Override
                public void onError(FacebookException error) {
                    showLogs("FacebookException result:" + error);
                    if (listener != null)
                        listener.onFail(error);
                }

                @Override
                public void onCancel() {
                    showLogs("onCancel ");
                    if (listener != null)
                        listener.onCancel();

                }
            });


            // The token is known to be non-null here; if canShow is false, no dialog opens and the
            // registered callback never fires.
            if (accessToken != null && GameRequestDialog.canShow()) {

                GameRequestContent content = new GameRequestContent.Builder()
                        .setMessage(message)
                        .setTitle(title)
                        .setObjectId(gId)
                        .setData("0")
                        .setActionType(GameRequestContent.ActionType.SEND)
                        .build();

                gameRequestDialog.show(content);
            }
        }


    }

}
