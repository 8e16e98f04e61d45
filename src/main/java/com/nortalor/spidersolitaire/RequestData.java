/*
 * Holds the settings of one Volley request and sends it as a JsonObjectRequest. When dataInString
 * is non-empty, the request body is that string gzip-compressed. Callers set public fields such as
 * requestUrl, requestType and dataInString before calling makeRequestForJsonObjResponse. That
 * method queues the request on VolleySingleton under the given tag.
 */
package com.nortalor.spidersolitaire;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class RequestData {
    private Map<String, String> header;
    public Map<String,String> data;
    public String tag;
    public int requestType;
    public String requestUrl;
    public boolean shouldCache;
    public String dataInString;

    /**
     * Defaults are a GET with no caching, no tag and an empty string body; the context argument is
     * not kept.
     */
    public RequestData(Context context){
        shouldCache=false;
        requestType=Request.Method.GET;
        dataInString="";
        tag="";
        setContentHeader();
    }
    private void setContentHeader(){
        if(header==null){
            header = new HashMap<String, String>();
        }
        header.put("Content-Type", "application/x-www-form-urlencoded");
        // This put replaces the one above, so the map ends with Content-Type application/json plus
        // Content-Encoding gzip.
        header.put("Content-Type", "application/json");

        header.put("Content-Encoding", "gzip");
    }

    public void  makeRequestForJsonObjResponse(Context context, String TAG, Response.Listener<JSONObject> listener,
                                               Response.ErrorListener errorListener){
        // The same tag is stored here and passed to VolleySingleton when the request is queued.
        tag=TAG;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(requestType, requestUrl,
                null, listener,errorListener) {

            // Sends the string payload gzip-compressed when one is set
            @Override
            public byte[] getBody() {
                if(dataInString!=null && dataInString.length()>0) {

                    ByteArrayOutputStream obj = new ByteArrayOutputStream();
                    GZIPOutputStream gzip = null;
                    try {
                        gzip = new GZIPOutputStream(obj);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // getBytes encodes with the platform default charset.
                        gzip.write(dataInString.getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Closing the gzip stream writes its trailer, so the buffer must only be
                        // read after this step or the compressed data would be incomplete.
                        gzip.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    byte[] ret = obj.toByteArray();
                    try {
                        obj.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return ret;
                }
                else{
                    // With no string payload the parent builds the body from the JSON object given
                    // to the constructor, which here is null.
                    return super.getBody();
                }

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request built from this object returns the same header map, including the
                // gzip encoding header.
                return header;
            }
        };

        jsObjRequest.setShouldCache(shouldCache);


        // A 6000 ms timeout, zero retries and a backoff multiplier of 1 mean a request that times
        // out fails at once with no second attempt.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1f));

            VolleySingleton.getInstance(context).addRequest(jsObjRequest, TAG);

    }
}
