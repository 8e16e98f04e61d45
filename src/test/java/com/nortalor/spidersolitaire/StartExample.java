/*
 * Runs the whole app start-up under Robolectric and prints what it produced, asserting nothing. It
 * first points the app's game, notification and short-link URLs at local servers, loads two
 * campaign answers, gives the device an Android id, calls listStore and pauses the choreographer,
 * and only then builds AppActivity. It then empties the queue of services the app started, running
 * RegistrationIntentService's onHandleIntent by hand, and calls inRealTime with a deadline 4000 ms
 * ahead. Last it prints the game and analytics log lines, the alarms, the notifications, the
 * server requests, the GCM preference and the ad state, then stops the servers.
 */
package com.nortalor.spidersolitaire;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;

import com.nortalor.spidersolitaire.notificationsample.NotificationConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.util.Date;

import standin.Servers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example, run with
 * mvn test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 * It does the host's part: the stand-in servers on 127.0.0.1 with the settings pointed at them, a
 * device with an Android id and the store's billing service; Android (Robolectric) creates MyApp,
 * launches AppActivity and runs the services it starts. Then it prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Servers servers = new Servers();
        // These static fields are set before any app code runs, so the start-up's requests go to
        // the local servers and are recorded in servers.received.
        ServerInteraction.serviceUrl = servers.url(Servers.GAME);
        NotificationConstants.NOTIFICATION_SERVICE_URL = servers.url(Servers.NOTIFICATIONS);
        DeepLink.shortLinksUrl = servers.url(Servers.SHORT_LINKS);
        // The answers the servers give for the time and popup calls, keyed by call name; the popup
        // answer is switched on with is_on 1 and names a package to check for.
        servers.campaigns.put("time", AppTestBase.map("time", "18"));
        servers.campaigns.put("popup", AppTestBase.map("message", "Try our Klondike game!", "is_on", "1", "url",
                "https://play.google.com/store/apps/details?id=com.example.klondike", "package_check",
                "com.example.klondike", "activity_name", "", "id", "3"));

        Application app = RuntimeEnvironment.getApplication();
        // Set before the activity is built, so every read of the device id during start-up gets
        // this fixed value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        AppTestBase.listStore();
        ShadowChoreographer.setPaused(true);

        // setup() takes the activity through create, start, postCreate, resume and visible, so
        // whatever those steps start is recorded on the application's shadow.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // getNextStartedService removes each started service from the shadow's queue and gives
        // null once it is empty; Robolectric runs none of them, so the registration service is
        // created and its work run directly, and the others are only drained.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getComponent().getClassName().equals(RegistrationIntentService.class.getName())) {
                Robolectric.buildService(RegistrationIntentService.class, service).create().get().onHandleIntent(service);
            }
        }
        // Passes a deadline 4000 ms after the current wall clock time; the printing below shows
        // what the app had done by then.
        AppTestBase.inRealTime(System.currentTimeMillis() + 4000);

        System.out.println("== the game library received");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) {
            System.out.println("  " + item.msg);
        }
        System.out.println("== analytics hits");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("analytics")) {
            System.out.println("  " + item.msg);
        }
        System.out.println("== alarms");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
        // triggerAtTime is in epoch milliseconds and interval is 0 for a one-time alarm; the
        // receiver is read from the intent saved in the alarm's PendingIntent.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            System.out.println("  " + new Date(alarm.triggerAtTime) + " every " + alarm.interval + " ms -> "
                    + shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());
        }
        System.out.println("== notifications");
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("  " + n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        System.out.println("== requests the servers received");
        for (String request : servers.received) {
            System.out.println("  " + request);
        }
        // The flag defaults to false, so false means either the server did not accept the id or
        // the key was never written.
        System.out.println("== GCM id accepted by the game server: " + app.getSharedPreferences("UserDetails", 0)
                .getBoolean(RegistrationIntentService.GCMID_REGISTER_ON_SERVER, false));
        System.out.println("== remove-ads helper " + (AppActivity.inAppHelper != null ? "set up" : "not set up")
                + ", banner loaded " + com.nortalor.common.MyConstants.isBannerViewLoaded
                + ", activity " + activity.getLocalClassName());
        // Stopped only after everything that reads servers.received has printed.
        servers.stop();
    }
}
