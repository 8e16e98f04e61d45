// Stand-in for the Facebook SDK interface CallbackManager, for this project's runs and tests.
package com.facebook;

import android.content.Intent;

/**
 * LoginManager and the dialogs register their callbacks on it. No Facebook activity runs here, so
 * they answer at once through those callbacks and onActivityResult always returns false.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new FacebookStandIn.CallbackRegistry();
        }
    }
}
