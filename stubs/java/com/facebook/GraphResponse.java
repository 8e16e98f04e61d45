// Stand-in for the Facebook SDK class GraphResponse, for this project's runs and tests.
package com.facebook;

import org.json.JSONObject;

/** Either a JSON object or an error, never both. */
public class GraphResponse {

    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
