// Stand-in for the Google Play services class GoogleApiClient, for this project's runs and tests.
package com.google.android.gms.common.api;

import android.content.Context;

/** The stand-in APIs need no connection, so the client carries nothing. */
public class GoogleApiClient {

    private GoogleApiClient() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
