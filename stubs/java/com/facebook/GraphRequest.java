// Stand-in for the Facebook SDK class GraphRequest, for this project's runs and tests.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answered from FacebookStandIn's account instead of Facebook's servers: "me", "me/friends" and the
 * ids of waiting app requests. The token must be the current account's.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final boolean delete;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, boolean delete,
            Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.delete = delete;
        this.callback = callback;
    }

    /** The account's id, name and email, or only the comma-separated "fields" parameter's. */
    public static GraphRequest newMeRequest(AccessToken accessToken,
            final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", false, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    /** [{"id": friendId}, ...]; without "user_friends" the array is null and there is an error. */
    public static GraphRequest newMyFriendsRequest(AccessToken accessToken,
            final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", false, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    JSONObject page = response.getJSONObject();
                    callback.onCompleted(page == null ? null : page.optJSONArray("data"), response);
                }
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath,
            Callback callback) {
        return new GraphRequest(accessToken, graphPath, false, callback);
    }

    /** Removes a waiting app request: {"success": true}, or an error when there is no such one. */
    public static GraphRequest newDeleteObjectRequest(AccessToken accessToken, String id,
            Callback callback) {
        return new GraphRequest(accessToken, id, true, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /** Runs the request and hands its response to the callback in a later main looper message. */
    public void executeAsync() {
        // Unlike the SDK, where executeAsync returns a GraphRequestAsyncTask and fetches over the
        // network off the main thread, this stub returns nothing and builds the answer from
        // FacebookStandIn's data on the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                runAndDeliver();
            }
        });
    }

    void runAndDeliver() {
        GraphResponse response;
        try {
            response = answer();
        } catch (JSONException e) {
            response = error(e.getMessage());
        }
        FacebookRequestError error = response.getError();
        Log.i(FacebookStandIn.TAG, "graph " + (delete ? "DELETE " : "GET ") + graphPath + " -> "
                + (error != null ? "error: " + error.getErrorMessage() : response.getJSONObject()));
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

    private GraphResponse answer() throws JSONException {
        String accountId = FacebookStandIn.accountId;
        if (accessToken == null) {
            return error("An access token is required");
        }
        if (accountId == null || !accountId.equals(accessToken.getUserId())) {
            return error("The access token is not the current account's");
        }
        if (delete) {
            if (!FacebookStandIn.appRequests.remove(graphPath)) {
                return error("No app request with id " + graphPath);
            }
            return new GraphResponse(new JSONObject().put("success", true), null);
        }
        if ("me".equals(graphPath)) {
            return me();
        }
        if ("me/friends".equals(graphPath)) {
            if (!accessToken.getPermissions().contains("user_friends")) {
                return error("The user_friends permission was not granted");
            }
            JSONArray friends = new JSONArray();
            for (String friendId : FacebookStandIn.friendIds) {
                // Each entry carries only an id, whereas the Graph API's friend entries also carry
                // the friend's name.
                friends.put(new JSONObject().put("id", friendId));
            }
            return new GraphResponse(new JSONObject().put("data", friends), null);
        }
        if (FacebookStandIn.appRequests.contains(graphPath)) {
            JSONObject to = new JSONObject().put("id", accountId);
            to.put("name", FacebookStandIn.accountName);
            return new GraphResponse(new JSONObject().put("id", graphPath).put("to", to), null);
        }
        return error("No object with id " + graphPath);
    }

    private GraphResponse me() throws JSONException {
        // Without a "fields" parameter this stub also returns email, whereas the Graph API's /me
        // gives only id and name unless fields asks for more.
        String fields = parameters.getString("fields", "id,name,email");
        JSONObject user = new JSONObject();
        for (String field : fields.split(",")) {
            field = field.trim();
            if (field.equals("id")) {
                user.put("id", FacebookStandIn.accountId);
            } else if (field.equals("name")) {
                user.put("name", FacebookStandIn.accountName);
            } else if (field.equals("email")) {
                user.put("email", FacebookStandIn.accountEmail);
            } else if (!field.isEmpty()) {
                return error("The user has no field " + field);
            }
        }
        return new GraphResponse(user, null);
    }

    private static GraphResponse error(String message) {
        return new GraphResponse(null, new FacebookRequestError(message));
    }
}
