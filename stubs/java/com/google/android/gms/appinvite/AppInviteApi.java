// Stand-in for the Google Play services App Invite API, for this project's runs and tests.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class AppInviteApi {

    AppInviteApi() {
    }

    /**
     * The invitation is the deep link in the intent that launched the activity: success when that
     * intent carries data, a failed status otherwise. autoLaunchDeepLink is not acted on here.
     */
    public PendingResult<AppInviteInvitationResult> getInvitation(GoogleApiClient client,
            Activity activity, boolean autoLaunchDeepLink) {
        Intent intent = activity.getIntent();
        AppInviteInvitationResult result;
        if (intent != null && intent.getData() != null) {
            result = new AppInviteInvitationResult(new Status(true), intent);
        } else {
            result = new AppInviteInvitationResult(new Status(false), null);
        }
        return new PendingResult<>(result);
    }
}
