/*
 * On any broadcast it receives, starts a new SetAlarmTask with an empty string argument.
 */
package com.nortalor.spidersolitaire.notificationsample;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootReciever extends BroadcastReceiver {
    int setmin, sethour;

    @Override
    public void onReceive(Context context, Intent intent) {
        SetAlarmTask task = new SetAlarmTask();
        task.execute("");
    }

}
