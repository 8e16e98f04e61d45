// Stand-in for the Google Play services class AppInviteReferral, for this project's runs and tests.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteReferral {

    /** The intent's data string, or null when there is no intent or no data. */
    public static String getDeepLink(Intent referralIntent) {
        return referralIntent == null ? null : referralIntent.getDataString();
    }
}
