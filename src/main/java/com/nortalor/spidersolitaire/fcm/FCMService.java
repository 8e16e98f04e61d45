/*
 * Turns incoming Firebase Cloud Messaging traffic into status-bar notifications that open
 * AppActivity, and hands refreshed registration tokens to RequestHandler. onMessageReceived routes
 * a non-empty data payload to sendBigNotification, which reads the TITLE, MSG, BMSG and ACTION
 * keys. It routes a notification payload to sendNotification, which uses the title and body the
 * platform already parsed. Data notifications post under notifyID and payload notifications under
 * id 0, so each kind replaces its own predecessor while the two kinds can show side by side. The
 * static helpers build, wrap and post notifications for the custom-layout variant
 * sendBigTextNotification.
 */
package com.nortalor.spidersolitaire.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.nortalor.spidersolitaire.AppActivity;
import com.nortalor.spidersolitaire.R;
import com.nortalor.spidersolitaire.RequestHandler;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FCMService extends FirebaseMessagingService {
    private String TAG="FCMService";
    /**
     * Id shared by the data-payload notifications, so a newer data message replaces the previous
     * one's notification instead of stacking.
     */
    private static final int notifyID = 9001;
    /**
     * Base for the custom-layout notification: it is removed when tapped, plays the default sound
     * when posted and runs pIntent on tap; callers add content views before build().
     */
    private static NotificationCompat.Builder buildBasicNotif(Context cntx, String title, String msg, PendingIntent pIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(cntx)
                .setSmallIcon(R.drawable.spider_notification_icon)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setContentIntent(pIntent);
        return builder;
    }

    /**
     * The request code is the current time truncated to int, so calls made in different
     * milliseconds get separate PendingIntents instead of sharing one; FLAG_ONE_SHOT lets each be
     * sent once.
     */
    private static PendingIntent getPendingIntent(Context cntx, Intent intent) {
        return PendingIntent.getActivity(cntx, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);
    }

    private static void notify(Context cntx, int notifyID, Notification notif) {
        ((NotificationManager) cntx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyID, notif);
    }

    private void sendBigNotification(Map<String,String> messageBody) {
        // Any exception in this block is caught and ignored, in which case no notification is
        // posted.
        try {

            String title=null,msg=null,bigMsg=null;
            String action="";
            boolean isExtrasPresent=false,isLargeMsgPresent=false;
            title=messageBody.get("TITLE");
            msg=messageBody.get("MSG");
            bigMsg=messageBody.get("BMSG");
            // ACTION counts as present whenever the key exists, even with an empty value, and is
            // then forwarded to AppActivity as an extra.
            if(messageBody.containsKey("ACTION"))
            {
                isExtrasPresent=true;
                action=messageBody.get("ACTION");
            }
            // BigTextStyle is used only for a non-null, non-empty BMSG; otherwise only TITLE and
            // MSG are shown.
            if(bigMsg!=null)
            {
                if(bigMsg.length()>0)

                    isLargeMsgPresent=true;
            }
            Intent intent = new Intent(this, AppActivity.class);
            // SINGLE_TOP lets an AppActivity already at the top of its task receive this intent in
            // onNewIntent instead of a second instance starting.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("msg",msg);
            if(isExtrasPresent)
            {
                Bundle notifExtras=new Bundle();
                notifExtras.putString("ACTION",action);
                intent.putExtras(notifExtras);
            }
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the matching pending intent and
            // overwrites its extras, so a tap delivers the msg and ACTION of the latest data
            // message.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.spider_notification_icon)
                    .setContentTitle(title)
                    .setContentText(msg);
            if(isLargeMsgPresent){
                NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
                bigStyle.bigText(bigMsg);
                notificationBuilder.setStyle(bigStyle);
            }
            notificationBuilder.setContentIntent(pendingIntent);

            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
            notificationBuilder.setAutoCancel(true);

            notificationManager.notify( notifyID/* ID of notification */, notificationBuilder.build());
        } catch (Exception e) {

        }
    }
    /**
     * Variant drawn from the layouts notif_small_common and notif_expanded_big_text; it reads the
     * same keys and posts under notifyID, so it also replaces a sendBigNotification notification.
     */
    private void sendBigTextNotification(Context context, Map<String,String> dataMap)
    {
        try {
            String title = null, context_text = null, bigText = null,action="";
            title = dataMap.get("TITLE");
            context_text = dataMap.get("MSG");
            bigText = dataMap.get("BMSG");
            boolean isExtrasPresent=false;
            if(dataMap.containsKey("ACTION"))
            {
                isExtrasPresent=true;
                action=dataMap.get("ACTION");
            }
            Log.d(TAG, "Title:msg:btext:action =" + title + ":" + context_text + ":" + bigText + ":" + action);
            // Open Game Activity after clicking
            Intent intent = new Intent(this,AppActivity.class );
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("msg",context_text);
            if(isExtrasPresent)
            {
                Bundle notifExtras=new Bundle();
                notifExtras.putString("ACTION",action);
                intent.putExtras(notifExtras);
            }
            PendingIntent pIntent = getPendingIntent(context, intent);
            NotificationCompat.Builder builder= buildBasicNotif(context,title,context_text,pIntent);

            RemoteViews collapsedView = new RemoteViews(context.getPackageName(),
                    R.layout.notif_small_common);

            if(context_text!=null){
                collapsedView.setTextViewText(R.id.text_notif_small_common, context_text);
            }

            builder.setCustomContentView(collapsedView);

            // The expanded custom view is added only on Jelly Bean or later and only for a
            // non-empty BMSG; otherwise just the collapsed layout is set.
            if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)){

                if(bigText!=null && !bigText.isEmpty()){
                    RemoteViews expandedView = new RemoteViews(context.getPackageName(),
                            R.layout.notif_expanded_big_text);
                    builder.setCustomBigContentView(expandedView);
                    expandedView.setTextViewText(R.id.txt_notif_big_txt, bigText);
                }
            }
            notify(context,notifyID,builder.build());
        } catch (Exception e) {
        }
    }
    /**
     * CLEAR_TOP removes activities above an existing AppActivity before it is shown; id 0 keeps
     * this notification apart from those under notifyID.
     */
    private void sendNotification(RemoteMessage.Notification notification) {
        Intent intent = new Intent(this, AppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.spider_notification_icon)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String token) {
        // AppActivity sends the stored token to the game server at its next start.
        RequestHandler.setFCMToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            if (remoteMessage != null) {
                String str=remoteMessage.toString();
                System.out.println("onMessageReceived"+str);
                if(str!=null)
                {
                    //send big notification
                    Map<String,String> dataMap= remoteMessage.getData();
                    sendBigNotification(dataMap);
                }

            }
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification());
        }
    }

}
