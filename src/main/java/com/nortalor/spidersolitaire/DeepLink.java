/*
 * Builds a Firebase Dynamic Link for the game, asks the short-links service to shorten it, and
 * passes the short link to sharing code. It also reads an incoming invitation's deep link back
 * into a game id. The constructor must run first, because every static method reads the activity
 * and instance it stores in static fields. buildDeepLink returns the long dynamic link at once,
 * while the short link arrives later through CallbackForShoternLink. shareDynaminLink supplies
 * that callback, and getInvitation decodes a received link and parses it with getCurrentGameId.
 */
package com.nortalor.spidersolitaire;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.api.ResultCallback;
import com.google.gson.JsonObject;
import com.nortalor.common.MyConstants;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLink {

    /**
     * Set by the constructor so that static methods can reach the instance-only
     * generateQueryParameters.
     */
    private static DeepLink _deepLink;

    /**
     * Supplies the package name, string resources, Google API client and GL-thread posting; static
     * methods throw a NullPointerException before any instance is constructed.
     */
    private static AppActivity _activity;

    /**
     * The short-links service: a setting that runs and tests point elsewhere.
     */
    static String shortLinksUrl = "https" +
            "://firebasedynamiclinks.googleapis.com/v1/shortLinks?key=YOUR_API_KEY";

    /**
     * Each construction replaces both static references, so the latest activity is the one used.
     */
    DeepLink(AppActivity activity) {
        _activity = activity;
        _deepLink = this;
    }


    /**
     * message and imagePath must be non-null. The short link reaches callbackForShoternLink only
     * if the service answers with JSON containing a shortLink string.
     */
    public static String buildDeepLink(int gameId, String message, String imagePath, final
    CallbackForShoternLink callbackForShoternLink) {
        String appCode = _activity.getPackageName();

        // An empty message or image path falls back to these defaults, which become the link
        // preview's description and image.
        if (message.length() <= 0)
            message = "Spider Solitaire is a fun single player card game. Clean design, bold cards and smooth play.";

        if (imagePath.length() <= 0)
            imagePath = "http://images.example:8080/docs/spisol/spidersolitaire.png";

        String deepLinkParameters = "";
        // A gameId of zero or less adds no query, so the long link ends with a bare question mark.
        // An encoding failure is only printed and also leaves the query empty.
        if (gameId > 0)
            try {
                deepLinkParameters = _deepLink.generateQueryParameters(gameId);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        String longLink = "http://www.cardgames-studio.example/spidersolitaire?";
        if (!TextUtils.isEmpty(deepLinkParameters)) {
            longLink = longLink + deepLinkParameters;
        }

        Log.e("deepLink", "" + longLink);

        // The long link becomes the link query parameter, so Uri.Builder encodes it again. si, sd
        // and st carry the preview image, description and title, and apn carries the Android
        // package name.
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority(_activity.getString(R.string.dynamic_link_id) + ".app.goo.gl")
                .path("/")
                .appendQueryParameter("link", longLink)
                .appendQueryParameter("si", imagePath)
                .appendQueryParameter("sd", message)
                .appendQueryParameter("st", "Spider Solitaire: A Card game")
                .appendQueryParameter("apn", appCode);

        System.out.println("deep link " + builder.build().toString());


        JsonObject dynamicLinkObject = new JsonObject();

        // The request body is a JSON object whose only field, longDynamicLink, holds the full
        // dynamic link.
        dynamicLinkObject.addProperty("longDynamicLink", builder.build().toString());

        ServerInteraction.getServiceInteractionObject(MyApp.getContext())
                .sendRequestToServerForDaily(dynamicLinkObject.toString(), "", shortLinksUrl,
                        new Callback() {
                            @Override
                            public void responseRecievedJsonObj(JSONObject response) {
                                // A response without shortLink throws JSONException, which is only
                                // printed, so the caller's callback never fires.
                                try {
                                    String shortLink = response.getString("shortLink");
                                    callbackForShoternLink.responseRecieved(shortLink);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void responseRecieved(String response) {
                                // String responses and errors are only logged; neither reaches
                                // callbackForShoternLink, so nothing is shared.
                                Log.e("ShortLink", response.toString());
                            }

                            @Override
                            public void onError(VolleyError error) {
                                Log.e("ShortLink", error.toString());

                            }
                        });

        return builder.build().toString();
    }

    /**
     * Formats the single id entry as key=value, then URL-encodes the whole string, including the
     * equals sign. For example, gameId 42 gives id=42 and then id%3D42, which getInvitation
     * decodes before parsing.
     */
    private String generateQueryParameters(int gameId) throws UnsupportedEncodingException {

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("id", gameId);

        StringBuilder sb = new StringBuilder();
        if (!parameters.isEmpty()) {
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                sb.append(String.format("%1$s=%2$s", entry.getKey(), entry.getValue()));
            }
        }

        return URLEncoder.encode(sb.toString(), "UTF-8");
    }

    /**
     * Returns the value of the last query part that has a value after an equals sign, whatever its
     * key. A decoded link with query id=42 gives 42. No query, a malformed URL or no valued part
     * gives 0, and a non-numeric value throws NumberFormatException to the caller.
     */
    private static int getCurrentGameId(String deepLinkURL) {
        try {
            URL url = new URL(deepLinkURL);
            String query = url.getQuery();
            if (query == null)
                return 0;
            String[] parts = query.split("&");
            int gameId = 0;
            for (String part : parts) {
                String[] param = part.split("=");
                if (param.length > 1)
                    gameId = Integer.parseInt(param[1]);
            }
            return gameId;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void getInvitation() {
        AppInvite.AppInviteApi.getInvitation(_activity.mGoogleApiClient, _activity, false)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(@NonNull AppInviteInvitationResult result) {
                                try {


                                    // On success the deep link is taken from the invitation intent
                                    // and decoded as a whole. The game id is then parsed and only
                                    // logged on the GL thread.
                                    if (result.getStatus().isSuccess()) {
                                        Intent intent = result.getInvitationIntent();
                                        String deepLink = AppInviteReferral.getDeepLink(intent);
                                        Log.d("SAMPLE", "getInvitation: deep link found." + deepLink);

                                        try {
                                            // Decoding restores the escaped equals sign. Any
                                            // failure here, including a non-numeric id, is
                                            // swallowed by the empty catch below.
                                            final String decodedURL = URLDecoder.decode(deepLink, "UTF-8");
                                            System.out.println(("deep link URL " + decodedURL));


                                            final int gameId = getCurrentGameId(decodedURL);

                                            Log.d("SAMPLE", "getInvitation: deep link found." + decodedURL);

                                            _activity.runOnGLThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log
                                                            .d("SAMPLE", "getInvitation: deep link found. game id is :" + gameId);
                                                }
                                            });

                                        } catch (Exception e) {
                                        }

                                    } else {
                                        // nothing to handle when no invitation was found
                                        _activity.runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    // Exceptions from outside the inner block post an empty task
                                    // to the GL thread before being printed.
                                    _activity.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                    e.printStackTrace();
                                }
                            }
                        });
    }

    /**
     * Sharing waits for the short link, so nothing is shared if shortening fails. FB_TAG shares to
     * Facebook with message and link kept separate. WHATSAPP_TAG and NATIVE_TAG (generic) share
     * the message, a newline, then the link.
     */
    public static void shareDynaminLink(int shareTag, int gameId, final
    String subject, final String message, final String image) {


        CallbackForShoternLink callback = new CallbackForShoternLink() {
            @Override
            public void responseRecieved(String response) {

                // The message is followed by a space, a newline and the short link, so Play!
                // becomes Play!, a space, a newline and the link. The original message is used
                // here even when empty; buildDeepLink's default applies only to the link preview.
                String finalMessage = message + " \n" + response;

                // This is a separate if, so the native and WhatsApp checks still run after it. A
                // tag matching none of the three shares nothing.
                if (shareTag == MyConstants.FB_TAG) {
                    FacebookCallHandler.getSharedInstance().shareMessageAndLinkWithFacebook(message, response, image);
                }

                if (shareTag == MyConstants.NATIVE_TAG) {
                    Share.genericShareWithSubjectAndMessage(subject, finalMessage, image);
                } else if (shareTag == MyConstants.WHATSAPP_TAG) {
                    Share.shareMessageAndSubjectWithWhatsapp(subject, finalMessage, image);
                }
            }
        };

        // The returned long link is ignored; sharing happens only if the callback above receives
        // the short link.
        DeepLink.buildDeepLink(gameId, message, image, callback);
    }
}
