// Stand-in for the Facebook SDK class ProfileTracker, for this project's runs and tests.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/** Tracks from construction until stopTracking(). */
public abstract class ProfileTracker {

    private static final List<ProfileTracker> started = new ArrayList<>();

    public ProfileTracker() {
        started.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        started.remove(this);
    }

    /** Tells the trackers started now, skipping any that an earlier one stops. */
    static void profileChanged(Profile oldProfile, Profile currentProfile) {
        for (ProfileTracker tracker : new ArrayList<>(started)) {
            if (started.contains(tracker)) {
                tracker.onCurrentProfileChanged(oldProfile, currentProfile);
            }
        }
    }

    static void stopAll() {
        started.clear();
    }
}
