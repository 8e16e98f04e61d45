// Stand-in for the Facebook SDK class ShareDialog, for this project's runs and tests.
package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookStandIn;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

/** Posts links as the signed-in user at once, answering through the registered callback. */
public class ShareDialog {

    private CallbackManager callbackManager;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager,
            FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        FacebookStandIn.registerCallback(callbackManager, ShareDialog.class, callback);
    }

    /** onError when nobody is signed in, or the content is not an http(s) link. */
    public void show(ShareContent content) {
        FacebookCallback<Sharer.Result> callback =
                FacebookStandIn.registeredCallback(callbackManager, ShareDialog.class);
        Sharer.Result result;
        try {
            if (!(content instanceof ShareLinkContent)) {
                throw new FacebookException("Only links can be shared");
            }
            Uri link = ((ShareLinkContent) content).getContentUrl();
            result = new Sharer.Result(FacebookStandIn.share(link));
        } catch (FacebookException e) {
            Log.i("facebook", "share failed: " + e.getMessage());
            if (callback != null) {
                callback.onError(e);
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
