// Stand-in for the Facebook SDK interface FacebookCallback, for this project's runs and tests.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
