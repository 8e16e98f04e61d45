// Stand-in for the Facebook SDK class FacebookException, for this project's runs and tests.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
