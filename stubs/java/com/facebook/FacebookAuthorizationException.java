// Stand-in for the Facebook SDK class FacebookAuthorizationException, for this project's runs and
// tests.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
