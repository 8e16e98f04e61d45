package com.nortalor.spidersolitaire;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Response handler; one request may report a JSON object, raw string, or error.
 */
public abstract interface Callback {
    public abstract void responseRecievedJsonObj(JSONObject response);

    public abstract void responseRecieved(String response);

    public abstract void onError(VolleyError error);
}
