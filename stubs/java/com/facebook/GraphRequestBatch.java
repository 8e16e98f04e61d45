// Stand-in for the Facebook SDK class GraphRequestBatch, for this project's runs and tests.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GraphRequestBatch {

    public interface Callback {
        void onBatchCompleted(GraphRequestBatch batch);
    }

    private final List<GraphRequest> requests;
    private final List<Callback> callbacks = new ArrayList<>();

    public GraphRequestBatch(GraphRequest... requests) {
        this.requests = new ArrayList<>(Arrays.asList(requests));
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    /**
     * In one later main looper message: each request runs and its callback gets the response, in
     * order, then the batch callbacks run.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (GraphRequest request : requests) {
                    request.runAndDeliver();
                }
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onBatchCompleted(GraphRequestBatch.this);
                }
            }
        });
    }
}
