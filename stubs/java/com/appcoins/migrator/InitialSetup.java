// Stand-in for the AppCoins SDK class InitialSetup, for this project's runs and tests.
package com.appcoins.migrator;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class InitialSetup {

    private static volatile Context context;

    /** Start-up hook: keeps the context and logs one line. */
    public static void startPOA(Application application, Context appContext) {
        context = appContext;
        Log.i("appcoins", "startPOA " + application.getPackageName());
    }
}
