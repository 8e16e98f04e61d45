// Stand-in for the Google Mobile Ads SDK class AdListener, for this project's runs and tests.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
