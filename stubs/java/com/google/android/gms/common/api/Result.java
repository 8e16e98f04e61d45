// Stand-in for the Google Play services interface Result, for this project's runs and tests.
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
