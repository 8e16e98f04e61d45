// Stand-in for the AppCoins SDK class WalletUtils, for this project's runs and tests.
package com.appcoins.sdk.billing.helpers;

import android.content.Context;
import android.util.Log;

public class WalletUtils {

    private static volatile Context context;

    /** Start-up hook: keeps the context and logs one line. */
    public static void setContext(Context appContext) {
        context = appContext;
        Log.i("appcoins", "WalletUtils context set " + appContext.getPackageName());
    }
}
