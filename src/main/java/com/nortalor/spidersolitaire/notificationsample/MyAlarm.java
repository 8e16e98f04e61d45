/*
 * Runs a daily, server-driven reminder: each alarm broadcast starts SetNotification, which fetches
 * notification parameters, may post a notification that opens NotificationClicked, and then
 * schedules the next alarm through SetAlarm. AlarmManager.set fires once, so the chain continues
 * only through that rescheduling at the end of each run. Fetched values are kept in this
 * receiver's fields, written by getNotificationParams and read by the inner task. CancelAlarm
 * stops the chain by cancelling a PendingIntent equal to the one SetAlarm registers.
 */
package com.nortalor.spidersolitaire.notificationsample;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.nortalor.spidersolitaire.MyApp;
import com.nortalor.spidersolitaire.R;

import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyAlarm extends BroadcastReceiver {
    public static final int DEFAULT_HOUR = 17;
    /**
     * Server-supplied values; until a successful fetch, is_on reads "no" and the hour parses to
     * DEFAULT_HOUR.
     */
    String from = "", message = "", isOn = "no", hour = DEFAULT_HOUR +"", cn = "" ,url="",pckg="";
    int message_id = 0;

    /**
     * Builds the same broadcast PendingIntent as SetAlarm (this receiver, request code 0, no
     * flags), because AlarmManager cancels only a matching PendingIntent; changing one side alone
     * leaves the alarm active.
     */
    public void CancelAlarm(Context context) {
        Intent intent = new Intent(context, MyAlarm.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * Schedules one wake-up alarm at reminderHour and the minute from ServerInteraction.getMins();
     * setting again replaces the earlier alarm, since the PendingIntent matches.
     */
    public void SetAlarm(int reminderHour, boolean isTest) {
        Log.i(NotificationConstants.NOTIF_LOG_TAG,"Set alarm at " + reminderHour);
        Context context = MyApp.getContext();
        int reminderMinute = ServerInteraction.getMins();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, MyAlarm.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        Date date = new Date();

        Calendar cal_now = Calendar.getInstance();
        cal_now.setTime(date);

        Calendar cal_alarm = Calendar.getInstance();
        cal_alarm.setTime(date);
        cal_alarm.set(Calendar.HOUR_OF_DAY, reminderHour);
        cal_alarm.set(Calendar.MINUTE, reminderMinute);
        cal_alarm.set(Calendar.SECOND,0);
        cal_alarm.set(Calendar.MILLISECOND,0);


        // if alarm time has already passed, increment day by 1
        if ((cal_alarm.before(cal_now)) && (!isTest)) {
            cal_alarm.set(Calendar.DAY_OF_YEAR,
                    cal_alarm.get(Calendar.DAY_OF_YEAR) + 1);
            Log.i(NotificationConstants.NOTIF_LOG_TAG, "Alarm time before current time");
        }

        am.set(AlarmManager.RTC_WAKEUP, cal_alarm.
                getTimeInMillis(), pi);
        Log.i(NotificationConstants.NOTIF_LOG_TAG, "Alarm Set at " + cal_alarm.get(Calendar.HOUR_OF_DAY) + ":" +
                cal_alarm.get(Calendar.MINUTE));

    }
    /**
     * Returns false and leaves the fields untouched for a null map or one with fewer than 8
     * entries, the number of keys read below; a large enough map lacking some of them still sets
     * those fields to null.
     */
    boolean getNotificationParams()
    {
        Log.i(NotificationConstants.NOTIF_LOG_TAG,"Getting notification params");
        HashMap<String, String> map = ServerInteraction.callServiceToGetNotificationParams(getVersion());
        if(map!=null)
        {
            Log.i(NotificationConstants.NOTIF_LOG_TAG,"Got map from server of size " + map.size());
        } else {
            Log.i(NotificationConstants.NOTIF_LOG_TAG,"Got null map");
        }
        if ((map == null)||(map.size()<8))
            return false;
        try {
            from = map.get("title");
            message = map.get("message");
            isOn = map.get("is_on");
            hour = map.get("time");
            url = map.get("url");
            pckg = map.get("package_check");
            cn = map.get("activity_name");
            String mid = map.get("id");
            try {
                message_id = Integer.parseInt(mid);
            } catch (Exception e) {
                message_id = 0;
            }
        } catch (Exception e) {
            message_id = 0;
            Log.i(NotificationConstants.NOTIF_LOG_TAG,"Parameters rcvd  ");
            return false;
        }

        Log.i(NotificationConstants.NOTIF_LOG_TAG,"Parameters rcvd  ");
        return true;
    }
    /**
     * Returns the installed versionName, not a version code, or "1.0" if the package lookup fails.
     */
    public String getVersion() {
        String versionCode = "1.0";
        try {
            Context context = MyApp.getContext();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }
    /**
     * Linear scan of installed applications for an exact package-name match, used to skip
     * promoting an app that is already installed.
     */
    public boolean isPackageExists(String pckg) {
        List<ApplicationInfo> apps = MyApp.getContext().
                getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo app : apps)
        {
            if (app.packageName.equals(pckg))
            {
                return true;
            }
        }
        return false;
    }
    public class SetNotification extends AsyncTask<URL, Integer, Long> {
        @Override
        protected Long doInBackground(URL... urls) {
            Context context = MyApp.getContext();
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            // Without a connected network the fetch is skipped, but the alarm is still rescheduled
            // below.
            if (netInfo != null && netInfo.isConnected()) {

                if(getNotificationParams()) {
                    Log.i(NotificationConstants.NOTIF_LOG_TAG, "3");
                    // Only an is_on value of exactly "1" shows a notification.
                    if (isOn.compareTo("1") == 0) {
                        // skip the notification when the promoted package is already installed
                        boolean showNotif = pckg.length() > 0 ? !isPackageExists(pckg) : true;
                        if (showNotif) {
                            Intent intent = new Intent(context, NotificationClicked.class);
                            // NEW_TASK is needed to start an activity from a non-activity context;
                            // CLEAR_TASK makes NotificationClicked the only activity in its task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // url and cn are added only when non-empty, so NotificationClicked
                            // otherwise keeps its empty defaults.
                            if (url.length() > 0) {
                                Log.i(NotificationConstants.NOTIF_LOG_TAG, "Url is : " + url);
                                intent.putExtra("url", url);
                            }
                            if (cn.length() > 0) {
                                Log.i(NotificationConstants.NOTIF_LOG_TAG, "classname is : " + cn);
                                intent.putExtra("cn", cn);
                            }
                            // Request code 0 with FLAG_UPDATE_CURRENT overwrites an earlier
                            // pending intent's extras, so an older notification also opens the
                            // newest url or cn.
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                                    context).setSmallIcon(R.drawable.ic_launcher)
                                    .setContentTitle(from).setContentText(message).setAutoCancel(true);
                            mBuilder.setContentIntent(pendingIntent);
                            NotificationManager mNotificationManager =
                                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Id 0 makes each reminder replace the previous one;
                            // FCMService.sendNotification also posts under id 0, so the two
                            // replace each other too.
                            mNotificationManager.notify(0, mBuilder.build());
                            Log.i(NotificationConstants.NOTIF_LOG_TAG, "Notification shown!!!");
                            ServerInteraction.saveMsgId(message_id);

                            // One shown event per non-empty target, so a message with both url and
                            // cn records two.
                            if (url.length() > 0) {
                                NotificationUtils.sendNotificationEvent("spidersolitaire", NotificationUtils.NOTIFICATION_SHOWN, url);
                            }
                            if (cn.length() > 0) {
                                NotificationUtils.sendNotificationEvent("spidersolitaire", NotificationUtils.NOTIFICATION_SHOWN, cn);
                            }
                        }
                    }
                }
            }
            // Example: time "9" reschedules for 9 o'clock; a null or non-numeric time such as
            // "abc" makes parseInt throw and falls back to 17.
            int hr = DEFAULT_HOUR;
            try {
                hr = Integer.parseInt(hour);
            } catch (Exception ex) {
                hr = DEFAULT_HOUR;
            }
            SetAlarm(hr,false);

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(NotificationConstants.NOTIF_LOG_TAG,"0.0000");
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(NotificationConstants.NOTIF_LOG_TAG, "On alarm ring tring tring");
        new SetNotification().execute();
    }

}
