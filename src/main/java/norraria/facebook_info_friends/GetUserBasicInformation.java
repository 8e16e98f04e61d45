/*
 * Fetches the logged-in user's profile from the Graph API and passes the JSON reply to a listener.
 * getUserBasicInfo stores the listener, builds a GET request on the current user's id with a fixed
 * field list, and runs it asynchronously. The callback logs the response and hands it to
 * handleResponse, which calls onSuccess with the body, or onFail when the response or its body is
 * null. With no current access token only a toast is shown, and the listener is never called.
 */
package norraria.facebook_info_friends;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import norraria.facebookdemo.FacebookHandler;
import norraria.listeners.GetUserInfoListener;

import org.json.JSONObject;

public class GetUserBasicInformation {
    /**
     * Only used to show the toast when no token exists.
     */
    Context context;
    /**
     * Read when the reply arrives, not when the request is sent, so a second call made before the
     * first reply lands sends both replies to the newer listener.
     */
    GetUserInfoListener getBasicInfoListener;

    public GetUserBasicInformation(Context context) {
        this.context = context;
    }

   

    /**
     * A null listener silences both outcomes; a Graph error whose body is null ends in onFail.
     */
    private void handleResponse(GraphResponse response) {
        if (response != null) {
            JSONObject jObject = response.getJSONObject();
            if (jObject != null) {
                if (getBasicInfoListener != null)
                    getBasicInfoListener.onSuccess(jObject);
            } else {
                if (getBasicInfoListener != null)
                    getBasicInfoListener.onFail();
            }
        } else {
            if (getBasicInfoListener != null)
                getBasicInfoListener.onFail();
        }

    }

    public void getUserBasicInfo(GetUserInfoListener getUserInfo) {
        this.getBasicInfoListener = getUserInfo;
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            GraphRequest graphRequest = new GraphRequest(accessToken,
                    "/" + accessToken.getUserId());
            graphRequest.setHttpMethod(HttpMethod.GET);
            Bundle bundle = new Bundle();
            bundle.putString("access_token", accessToken.getToken());
            // The friend edge is asked for in the same reply as the profile fields.
            bundle.putString("fields", "id,email,name,picture,gender,friends");
            graphRequest.setParameters(bundle);
            graphRequest.setCallback(new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    FacebookHandler.showLogs("onCompleted GraphResponse:" + response);
                    handleResponse(response);
                }
            });
            graphRequest.executeAsync();
        } else {
            Toast.makeText(context, "Please Login With Facebook", Toast.LENGTH_SHORT).show();
        }


    }
}
