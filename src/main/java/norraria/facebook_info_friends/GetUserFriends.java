/*
 * Requests the current user's friends edge from the Graph API and passes the JSON reply to a
 * listener. getUserFriendList stores the listener and sends an asynchronous GET on
 * "/{userId}/friends". The callback logs the response and routes it through handleResponse, which
 * calls onSucces with the body, or onFail when the response or its body is null. Without a current
 * access token only a toast is shown. getFriendsList can flatten a reply's "data" array into a
 * comma-separated id string.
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
import norraria.listeners.FbFriendsListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserFriends {

    /**
     * Read only when the callback fires, so calling getUserFriendList again before a reply arrives
     * redirects the earlier reply to the newer listener.
     */
    FbFriendsListener fbFriends;
    Context context;

    public GetUserFriends(Context context) {
        this.context = context;
    }


    /**
     * Example: data [{"id":"11"},{"id":"22"}] builds "11,22," and the trailing comma is cut to
     * give "11,22". An empty array makes the substring end -1, which throws; that and a missing
     * "data" key are caught and give "".
     */
    private String getFriendsList(JSONObject b) {
        try {
            StringBuilder id = new StringBuilder();

            JSONArray ja = b.getJSONArray("data");

            for (int i = 0; i < ja.length(); i++) {
                id.append(ja.getJSONObject(i).get("id") + ",");


            }
            String ids = id.substring(0, id.length() - 1);

            return ids;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    private void handleResponse(GraphResponse response) {
        if (response != null) {
            JSONObject jObject = response.getJSONObject();
            if (jObject != null) {
                if (fbFriends != null)
                    fbFriends.onSucces(jObject);
            } else {
                if (fbFriends != null)
                    fbFriends.onFail();
            }
        } else {
            if (fbFriends != null)
                fbFriends.onFail();
        }

    }

    public void getUserFriendList(FbFriendsListener fbFriends) {
        this.fbFriends = fbFriends;
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        GraphRequest graphRequest;
        if (accessToken != null) {
            graphRequest = new GraphRequest(accessToken, "/" + accessToken.getUserId()
                    + "/friends");
            graphRequest.setHttpMethod(HttpMethod.GET);
            Bundle params = new Bundle();
            // The token string also goes in as a query parameter, next to the token the request
            // was built with.
            params.putString("access_token", accessToken.getToken());
            graphRequest.setParameters(params);
            graphRequest.setCallback(new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    FacebookHandler.showLogs("onCompleted GraphResponse:" + response);
                    handleResponse(response);
                }
            });
            graphRequest.executeAsync();
        } else {
            Toast.makeText(context, "You are not login first login.", Toast.LENGTH_SHORT).show();
        }


    }

}
