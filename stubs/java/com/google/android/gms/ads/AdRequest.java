// Stand-in for the Google Mobile Ads SDK class AdRequest, for this project's runs and tests.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
