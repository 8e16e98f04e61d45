// Stand-in for the Facebook SDK class Profile, for this project's runs and tests.
package com.facebook;

public class Profile {

    private static Profile current;

    private final String id;
    private final String name;

    Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Null until the profile of a log in has arrived, which is after the log in callback. */
    public static Profile getCurrentProfile() {
        return current;
    }

    /** A change tells every started ProfileTracker. */
    static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        if (old != profile) {
            ProfileTracker.profileChanged(old, profile);
        }
    }

    public String getId() {
        return id;
    }

    /** The first word of the name, e.g. "Ann" for "Ann Lee". */
    public String getFirstName() {
        if (name == null || name.trim().isEmpty()) {
            return name;
        }
        return name.trim().split("\\s+")[0];
    }

    public String getName() {
        return name;
    }
}
