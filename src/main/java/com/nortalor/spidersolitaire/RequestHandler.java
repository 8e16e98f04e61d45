/*
 * Static entry points that post daily-challenge packets and push-token updates through
 * ServerInteraction and pass each reply back to AppActivity. sendRequestToServerForDaily picks a
 * method by call name. Each daily method sends the packet with its call name and pack name. A
 * string or JSON reply goes to getResponseFromServerForDailyAndroid, and a null reply or an error
 * goes to serverIsNotResponseOnCurrentTimeForDailyAndroid, each tagged with the call name. The
 * push token lives in the UserDetails preferences: setFCMToken stores it, getFCMToken reads it,
 * and sendRegistrationToServer clears it once the server accepts it.
 */
package com.nortalor.spidersolitaire;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.VolleyError;
import com.nortalor.common.MyConstants;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHandler {

    /**
     * Returns the stored token, or an empty string when none was stored or it was cleared after an
     * accepted upload.
     */
    public static String getFCMToken() {
        Context ctxt =MyApp.getContext();
        SharedPreferences prefs = ctxt.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        String gcmId = prefs.getString(MyConstants.FCM_ID_REGISTER_ON_SERVER, "");
        return gcmId;
    }

    /**
     * Submits a daily score packet; callName is final so the anonymous callback can hand it back
     * to AppActivity with whichever reply arrives.
     */
    public static void sendDailyScoreToServer(String packet, final String callName, String packName) {
        // The ServerInteraction object comes from the application context, so these static methods
        // need no context from their caller.
        ServerInteraction requestHandler = ServerInteraction.getServiceInteractionObject(MyApp.getContext());
        requestHandler.sendRequestToServerForDaily(packet, callName, packName, new Callback() {

            @Override
            public void responseRecieved(String response) {
                Log.i("DAILY_RESPONSE","responseRecieved 123456789");
                // A null string is treated as no answer from the server rather than as an empty
                // result.
                if (response != null) {
                    AppActivity.getResponseFromServerForDailyAndroid(response,callName);
                } else {
                    AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);
                }

            }

            @Override
            public void responseRecievedJsonObj(JSONObject jsonObj) {
                Log.i("DAILY_RESPONSE","DAILY_RESPONSE 123456789");
                if (jsonObj != null) {
                    // A JSON object reply is turned back into a string, so AppActivity receives
                    // both reply kinds in one format.
                    AppActivity.getResponseFromServerForDailyAndroid(jsonObj.toString(),callName);
                } else {
                    AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);
                }

            }

            @Override
            public void onError(VolleyError error) {
                System.out.println("volley serverIsNotResponseOnCurrentTime");
                Log.i("DAILY_RESPONSE","onError 123456789");
                // Any network error is reported the same way as a null reply.
                AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);

            }
        });
    }

    /**
     * Sends the push token to the server, using the InstanceID id as the device identifier rather
     * than the AppActivity id that RegistrationIntentService uses.
     */
    public static void sendRegistrationToServer(String token,Context context) {
        String senderId=InstanceID.getInstance(context).getId();

        if (senderId==null){
            // Without an id nothing is sent and the stored token is left in place.
            return;
        }
        // GcmHandler takes the call name, the token and the device id in that order; Gson then
        // serialises it as the request body.
        GcmHandler handler = new GcmHandler(MyConstants.CALL_NAME_UPDATE_GCM_ID, token,senderId);
        ServerInteraction requestHandler = ServerInteraction.getServiceInteractionObject(MyApp.getContext());

        String json=new Gson().toJson(handler);
        requestHandler.sendRequestToServer(json, MyConstants.CALL_NAME_UPDATE_GCM_ID, "",new Callback() {

            @Override
            public void responseRecieved(String response) {
                if(response==null){
                    // A null reply leaves the stored token untouched.
                    return;
                }
                Log.e("FCM","UPDATED");
                System.out.println("gcm response " + response);
                JSONObject jsonObject=null;
                try {
                    jsonObject= new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An unparseable reply counts as -1. Only an accepted token is cleared, so
                // getFCMToken then returns "" and a refused one is sent again at the next start.
                int errocode=jsonObject==null ? -1 : 0;
                try {
                    if(jsonObject!=null) {
                        errocode = jsonObject.getInt("errorCode");
                        System.out.println("gcm errorCode " + errocode);
                    }
                    if(errocode!=-1){
                        System.out.println("updateGCMId updated on server");
                        setFCMToken("");
                    }else{
                        System.out.println("updateGCMId not updated  error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void responseRecievedJsonObj(JSONObject jsonObj) {
                Log.e("FCM","UPDATED");
                setFCMToken("");
            }

            // Errors leave the token stored, in the same way as a refused token.
            @Override
            public void onError(VolleyError volleyError) {
            }
        });
    }
    /**
     * Requests the daily awards data, reached through the fetch_daily_awards call name; null
     * replies and errors go to the not-responding path like the other daily methods.
     */
    public static void sendRequestToGetDCDailyStats(String packet, final String callName, String packName) {
        ServerInteraction requestHandler = ServerInteraction.getServiceInteractionObject(MyApp.getContext());

        requestHandler.sendRequestToServerForDaily(packet, callName, packName, new Callback() {

            @Override
            public void responseRecieved(String response) {
                Log.i("DAILY_RESPONSE","responseRecieved 123456789");
                if (response != null) {
                    AppActivity.getResponseFromServerForDailyAndroid(response,callName);
                } else {
                    AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);
                }

            }

            @Override
            public void responseRecievedJsonObj(JSONObject jsonObj) {
                Log.i("DAILY_RESPONSE","DAILY_RESPONSE 123456789");
                if (jsonObj != null) {
                    AppActivity.getResponseFromServerForDailyAndroid(jsonObj.toString(),callName);
                } else {
                    AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);
                }

            }

            @Override
            public void onError(VolleyError error) {
                System.out.println("volley serverIsNotResponseOnCurrentTime");
                Log.i("DAILY_RESPONSE","onError 123456789");
                AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);

            }
        });
    }
    /**
     * Requests daily game statistics for get_daily_game_stats, with the same reply routing as
     * sendDailyScoreToServer.
     */
    public static void sendRequestToGetDailyGameStats(String packet, final String callName, String packName) {
        ServerInteraction requestHandler = ServerInteraction.getServiceInteractionObject(MyApp.getContext());

        requestHandler.sendRequestToServerForDaily(packet, callName, packName, new Callback() {

            @Override
            public void responseRecieved(String response) {
                Log.i("DAILY_RESPONSE","responseRecieved 123456789");
                if (response != null) {
                    AppActivity.getResponseFromServerForDailyAndroid(response,callName);
                } else {
                    AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);
                }

            }

            @Override
            public void responseRecievedJsonObj(JSONObject jsonObj) {
                Log.i("DAILY_RESPONSE","DAILY_RESPONSE 123456789");
                if (jsonObj != null) {
                    AppActivity.getResponseFromServerForDailyAndroid(jsonObj.toString(),callName);
                } else {
                    AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);
                }

            }

            @Override
            public void onError(VolleyError error) {
                Log.i("DAILY_RESPONSE","onError 123456789");
                System.out.println("volley serverIsNotResponseOnCurrentTime");
                AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);

            }
        });
    }
    /**
     * Requests the daily user rank with the same reply routing as the other daily methods.
     */
    public static void sendRequestToGetDailyUserRank(String packet, final String callName, String packName) {
        ServerInteraction requestHandler = ServerInteraction.getServiceInteractionObject(MyApp.getContext());

        requestHandler.sendRequestToServerForDaily(packet, callName, packName, new Callback() {

            @Override
            public void responseRecieved(String response) {
                Log.i("DAILY_RESPONSE","responseRecieved 123456789");
                if (response != null) {
                    AppActivity.getResponseFromServerForDailyAndroid(response,callName);
                } else {
                    AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);
                }

            }

            @Override
            public void responseRecievedJsonObj(JSONObject jsonObj) {
                Log.i("DAILY_RESPONSE","DAILY_RESPONSE 123456789");
                if (jsonObj != null) {
                    AppActivity.getResponseFromServerForDailyAndroid(jsonObj.toString(),callName);
                } else {
                    AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);
                }

            }

            @Override
            public void onError(VolleyError error) {
                System.out.println("volley serverIsNotResponseOnCurrentTime");
                Log.i("DAILY_RESPONSE","onError 123456789");
                AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);

            }
        });
    }
    /**
     * Fetches the month calendar data; unlike most daily methods it logs nothing, but null replies
     * and errors are still reported to AppActivity.
     */
    public static void sendRequestToGetDcCalender(String packet, final String callName, String packName) {
        ServerInteraction requestHandler = ServerInteraction.getServiceInteractionObject(MyApp.getContext());

        requestHandler.sendRequestToServerForDaily(packet, callName, packName, new Callback() {

            @Override
            public void responseRecieved(String response) {
                if (response != null) {
                    AppActivity.getResponseFromServerForDailyAndroid(response,callName);
                } else {
                    AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);
                }

            }

            @Override
            public void responseRecievedJsonObj(JSONObject jsonObj) {
                if (jsonObj != null) {
                    AppActivity.getResponseFromServerForDailyAndroid(jsonObj.toString(),callName);
                } else {
                    AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);
                }

            }

            @Override
            public void onError(VolleyError error) {
                AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);

            }
        });
    }
    /**
     * Fetches the friends leaderboard; the dispatcher also routes get_user_rank here, so
     * AppActivity tells the two apart only by the callName it gets back.
     */
    public static void sendRequestToGetDcFriendsLeaderBoard(String packet, final String callName, String packName) {
        ServerInteraction requestHandler = ServerInteraction.getServiceInteractionObject(MyApp.getContext());

        requestHandler.sendRequestToServerForDaily(packet, callName, packName, new Callback() {

            @Override
            public void responseRecieved(String response) {
                Log.i("DAILY_RESPONSE","responseRecieved 123456789");
                if (response != null) {
                    AppActivity.getResponseFromServerForDailyAndroid(response,callName);
                } else {
                    AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);
                }

            }

            @Override
            public void responseRecievedJsonObj(JSONObject jsonObj) {
                Log.i("DAILY_RESPONSE","DAILY_RESPONSE 123456789");
                if (jsonObj != null) {
                    AppActivity.getResponseFromServerForDailyAndroid(jsonObj.toString(),callName);
                } else {
                    AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);
                }

            }

            @Override
            public void onError(VolleyError error) {
                System.out.println("volley serverIsNotResponseOnCurrentTime");
                Log.i("DAILY_RESPONSE","onError 123456789");
                AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);

            }
        });
    }
    /**
     * Fetches the daily game itself for get_daily_game.
     */
    public static void sendRequestToGetDcGame(String packet, final String callName, String packName) {
        ServerInteraction requestHandler = ServerInteraction.getServiceInteractionObject(MyApp.getContext());

        requestHandler.sendRequestToServerForDaily(packet, callName, packName, new Callback() {

            @Override
            public void responseRecieved(String response) {
                Log.i("DAILY_RESPONSE","responseRecieved 123456789");
                if (response != null) {
                    AppActivity.getResponseFromServerForDailyAndroid(response,callName);
                } else {
                    AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);
                }

            }

            @Override
            public void responseRecievedJsonObj(JSONObject jsonObj) {
                Log.i("DAILY_RESPONSE","DAILY_RESPONSE 123456789");
                if (jsonObj != null) {
                    AppActivity.getResponseFromServerForDailyAndroid(jsonObj.toString(),callName);
                } else {
                    AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);
                }

            }

            @Override
            public void onError(VolleyError error) {
                System.out.println("volley serverIsNotResponseOnCurrentTime");
                Log.i("DAILY_RESPONSE","onError 123456789");
                AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);

            }
        });
    }
    /**
     * Fetches the global leaderboard for get_leaderboard, handling replies without logging, like
     * the calendar request.
     */
    public static void sendRequestToGetDcLeaderBoard(String packet, final String callName, String packName) {
        ServerInteraction requestHandler = ServerInteraction.getServiceInteractionObject(MyApp.getContext());

        requestHandler.sendRequestToServerForDaily(packet, callName, packName, new Callback() {

            @Override
            public void responseRecieved(String response) {
                if (response != null) {
                    AppActivity.getResponseFromServerForDailyAndroid(response,callName);
                } else {
                    AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);
                }

            }

            @Override
            public void responseRecievedJsonObj(JSONObject jsonObj) {
                if (jsonObj != null) {
                    AppActivity.getResponseFromServerForDailyAndroid(jsonObj.toString(),callName);
                } else {
                    AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);
                }

            }

            @Override
            public void onError(VolleyError error) {
                AppActivity.serverIsNotResponseOnCurrentTimeForDailyAndroid(callName);

            }
        });
    }

    /**
     * Maps a call name to its request method and passes the original name through, so AppActivity
     * gets the same name back with the reply. A name not listed sends nothing and no AppActivity
     * callback fires. A null callName throws NullPointerException from the String switch.
     */
    public static void sendRequestToServerForDaily(String packet, String callName, String packName){
        switch (callName) {
            case "get_daily_game":
                sendRequestToGetDcGame(packet, callName, packName);
                break;
            case "get_daily_game_stats":
                sendRequestToGetDailyGameStats(packet, callName, packName);
                break;
            case "submit_daily_score":
                sendDailyScoreToServer(packet, callName, packName);
                break;
            case "get_month_calendar_data":
                sendRequestToGetDcCalender(packet, callName, packName);
                break;
            case "get_leaderboard":
                sendRequestToGetDcLeaderBoard(packet, callName, packName);
                break;
            case "get_fb_leaderboard":
                sendRequestToGetDcFriendsLeaderBoard(packet, callName, packName);
                break;
            case "get_user_rank":
                sendRequestToGetDcFriendsLeaderBoard(packet, callName, packName);
                break;
            case "fetch_daily_awards":
                sendRequestToGetDCDailyStats(packet, callName, packName);
                break;
            default:
                break;
        }
    }


    /**
     * Stores the FCM token in the user details preferences.
     *
     * @param token
     *         the token to store
     */
    public static void setFCMToken(String token) {
        System.out.println("updateFCMId setFCMToken "+token);
        Context ctxt =MyApp.getContext();
        // This is the same UserDetails file and key that getFCMToken reads.
        SharedPreferences prefs = ctxt.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a following getFCMToken already sees the new value.
        editor.putString(MyConstants.FCM_ID_REGISTER_ON_SERVER, token);
        editor.apply();
    }


}
