// Stand-in for the Google Play services interface AppInviteInvitationResult, for this project's runs and tests.
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class AppInviteInvitationResult implements Result {

    private final Status status;
    private final Intent invitationIntent;

    AppInviteInvitationResult(Status status, Intent invitationIntent) {
        this.status = status;
        this.invitationIntent = invitationIntent;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    /** Null when the status is not a success. */
    public Intent getInvitationIntent() {
        return invitationIntent;
    }
}
