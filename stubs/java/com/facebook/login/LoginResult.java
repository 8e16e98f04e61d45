// Stand-in for the Facebook SDK class LoginResult, for this project's runs and tests.
package com.facebook.login;

/** Carries nothing: the project reads the token from AccessToken.getCurrentAccessToken(). */
public class LoginResult {

    LoginResult() {
    }
}
