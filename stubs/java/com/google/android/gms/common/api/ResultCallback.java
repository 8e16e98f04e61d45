// Stand-in for the Google Play services interface ResultCallback, for this project's runs and tests.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
