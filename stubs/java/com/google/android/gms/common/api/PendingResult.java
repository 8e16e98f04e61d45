// Stand-in for the Google Play services class PendingResult, for this project's runs and tests.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** Holds a finished result and hands it to the callback on the main looper. */
public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
