/*
 * Fetches a push registration token on the IntentService worker thread, stores it in the
 * UserDetails preferences, and reports it to the server with the device id taken from AppActivity.
 * A boolean flag in the same preferences records whether the server took the token. onHandleIntent
 * clears the flag first, and only a parsed reply whose errorCode is not -1 sets it to true.
 * getAccount is a separate helper that joins the device's Google account names.
 */
package com.nortalor.spidersolitaire;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.VolleyError;
import com.nortalor.common.MyConstants;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    public static final String PROPERTY_REG_ID = "regId";
    public static final String GCMID_REGISTER_ON_SERVER = "application_regId_store_on_server";


    /**
     * IntentService uses the given name for its worker thread.
     */
    public RegistrationIntentService() {
        super(TAG);
    }


    /**
     * The token is saved locally first, so it is kept even when the server update below is skipped
     * or gets no usable reply.
     */
    private void sendRegistrationToServer(String senderId) {
        storeRegIdinSharedPref(senderId);
        updateGcmIdOnServer(senderId);
    }
    private void setgcmStatusOnServer(boolean val) {
        SharedPreferences prefs = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(GCMID_REGISTER_ON_SERVER, val);
        editor.apply();

    }

    private void storeRegIdinSharedPref(String senderId) {
        SharedPreferences prefs = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, senderId);
        editor.apply();
    }

    private void updateGcmIdOnServer(final String senderId) {
        Log.d("FCMService = ",senderId);
        String deviceId=AppActivity.getDeviceId_2();
        // Without a device id nothing is sent; the token stays stored and the flag keeps the false
        // set in onHandleIntent.
        if (deviceId==null){
            return;
        }
        GcmHandler handler = new GcmHandler(MyConstants.CALL_NAME_UPDATE_GCM_ID, senderId,deviceId);
        ServerInteraction requestHandler = ServerInteraction.getServiceInteractionObject(getBaseContext());

        // Gson serialises the handler, holding the call name, the token and the device id, into
        // the JSON packet sent to the server.
        String json=new Gson().toJson(handler);
         requestHandler.sendRequestToServer(json, MyConstants.CALL_NAME_UPDATE_GCM_ID, "",new Callback() {

            @Override
            public void responseRecieved(String response) {
                System.out.println("gcm response " + response);
                JSONObject jsonObject=null;
                try {
                    jsonObject= new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An unparseable reply counts as -1 and stores false, as an errorCode of -1 does.
                // If errorCode is missing, getInt throws and the flag is left unchanged.
                int errocode=jsonObject==null ? -1 : 0;
                try {
                    if(jsonObject!=null) {
                        errocode = jsonObject.getInt("errorCode");
                        System.out.println("gcm errorCode " + errocode);
                    }
                    if(errocode!=-1){
                        System.out.println("updateGCMId updated on server");
                        setgcmStatusOnServer(true);
                    }else{
                        System.out.println("updateGCMId not updated  error");
                        setgcmStatusOnServer(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A reply delivered as a JSON object is ignored, so the flag stays as it was.
            @Override
            public void responseRecievedJsonObj(JSONObject jsonObj) {

            }

            // Errors are ignored as well, leaving the flag at the false set before the token was
            // requested.
            @Override
            public void onError(VolleyError volleyError) {
            }
        });
    }
    /**
     * Returns the names of all Google-type accounts joined by commas, or null when there are none;
     * with two accounts a and b the loop builds "a,b," and deleteCharAt drops the last comma to
     * give "a,b".
     */
    public String getAccount(){
        StringBuilder emailIDs = new StringBuilder();


        AccountManager manager = AccountManager.get(this);
        Account[] accounts = manager.getAccountsByType("com.google");
        if(accounts.length==0)
            return null;
        for (int k1 = 0; k1 < accounts.length; k1++) {
            emailIDs.append(accounts[k1].name).append(",");
        }
        emailIDs = emailIDs.deleteCharAt(emailIDs.lastIndexOf(","));
        return emailIDs.toString();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // Clearing the flag before the attempt means any path that does not reach an accepted
            // reply leaves it false.
            setgcmStatusOnServer(false);
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on the network, which the worker thread running onHandleIntent
            // allows; if it throws, the catch below keeps the flag false and nothing is stored or
            // sent.
            String token = instanceID.getToken(getString(R.string.sender_id),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.d("FCMService", "GCM Registration Token: " + token);
            sendRegistrationToServer(token);
        } catch (Exception e) {
            setgcmStatusOnServer(false);
        }

    }
}
