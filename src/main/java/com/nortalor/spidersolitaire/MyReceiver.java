/*
 * Builds and posts a high-priority notification when a broadcast arrives. Its text is picked at
 * random from four messages, and tapping it opens AppActivity with the extra ACTION=dc. After
 * posting, sendAnalytics sends an analytics event labelled with a running count kept in the MyPref
 * preferences, then increments that count.
 */
package com.nortalor.spidersolitaire;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Random;

public class MyReceiver extends BroadcastReceiver {

    @Override

    public void onReceive(Context context, Intent intent) {

        System.out.println("test:: onBroadcast receiver");
        String notificationMsg="Tring Tring !! Daily Challange is available now!";
        Random r = new Random();
        int Low = 1;
        int High = 5;
        // nextInt(High - Low) is nextInt(4), giving 0 to 3, and adding Low shifts the range to 1
        // to 4; for example, a draw of 2 becomes 3 and picks the third message.
        int randomNotification = r.nextInt(High - Low) + Low;

        switch(randomNotification) {
            case 1:
                notificationMsg="Today's challenge available now, click to play";
                break;
            case 2:
                notificationMsg="Click to solve today's challenge";
                break;
            case 3:
                notificationMsg="Did you play today's challenge? Play now!";
                break;
            case 4:
                notificationMsg="Tring Tring !! Daily Challange is available now!";
                break;
            default:
                notificationMsg="Tring Tring !! Daily Challange is available now!";
        }

        Intent desiredIntent = new Intent(context, AppActivity.class);
        // With SINGLE_TOP, if AppActivity is already at the top of its task it receives this
        // intent through onNewIntent instead of a new instance being created.
        desiredIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        desiredIntent.putExtra("ACTION", "dc");
        Log.i("Notification","before EXTRA SETTED");
        if(desiredIntent.getExtras()!=null){
            Log.i("Notification","EXTRA SETTED");
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and
        // replaces its extras with the ones set above.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,0, desiredIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder =   new NotificationCompat.Builder(context)
                .setContentTitle("Spider Solitaire")
                .setContentText(notificationMsg)
                .setSmallIcon(R.drawable.spider_notification_icon);
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(notificationMsg);
        builder.setStyle(bigStyle);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setContentIntent(pendingIntent);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        builder.setAutoCancel(true);


        Notification notification = builder.build();
        // Posting under the fixed id 0 replaces the previous notification from this receiver
        // instead of stacking another one.
        manager.notify(0, notification);
        sendAnalytics(context);

    }
    /**
     * Reads lifeNotification, which is 1 when never stored, uses it as the event label, then
     * stores it plus one; the first event is labelled 1 and the next 2.
     */
    public void sendAnalytics(Context context){
        SharedPreferences settings = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        int currentCount = settings.getInt("lifeNotification", 1);
        Tracker t = ((MyApp) context.getApplicationContext()).getDefaultTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Life Notification")
                .setAction("Shown")
                .setLabel(""+currentCount)
                .build());
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("lifeNotification", currentCount+1); // value to store
        // commit writes the new count synchronously before returning.
        editor.commit();
    }
}
