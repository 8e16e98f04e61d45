/*
 * Receives a server request's outcome: a JSON object, a plain string, or a Volley error.
 */
package com.nortalor.spidersolitaire;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface Callback {
    void responseRecievedJsonObj(JSONObject response);

    void responseRecieved(String response);

    void onError(VolleyError error);
}
