// Stand-in for the Google Play services class AppInvite, for this project's runs and tests.
package com.google.android.gms.appinvite;

public class AppInvite {

    public static final AppInviteApi AppInviteApi = new AppInviteApi();
}
