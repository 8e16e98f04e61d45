/*
 * Builds a single Volley request queue for the process, with a disk cache in a volley folder under
 * the app's cache directory and a HurlStack network, and starts it as soon as it is made. Callers
 * hand their requests to the shared queue with a tag.
 */
package com.nortalor.spidersolitaire;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * One Volley request queue for the process, started on first use.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        // The application context keeps the queue from holding on to an activity.
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
        requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    /**
     * Synchronized so two first callers cannot build two queues; the context is used only on the
     * first call.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public <T> void addRequest(Request<T> request, String tag) {
        // The tag lets requests be cancelled as a group through RequestQueue.cancelAll.
        request.setTag(tag);
        requestQueue.add(request);
    }
}
