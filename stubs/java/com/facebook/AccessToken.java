// Stand-in for the Facebook SDK class AccessToken, for this project's runs and tests.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class AccessToken {

    private static AccessToken current;

    private final String userId;
    private final Set<String> permissions;

    AccessToken(String userId, Collection<String> permissions) {
        this.userId = userId;
        Set<String> granted = new LinkedHashSet<>();
        if (permissions != null) {
            granted.addAll(permissions);
        }
        this.permissions = Collections.unmodifiableSet(granted);
    }

    /** Null until a log in succeeds. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public String getUserId() {
        return userId;
    }
}
