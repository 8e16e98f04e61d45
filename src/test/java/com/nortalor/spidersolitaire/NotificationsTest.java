/*
 * Tests notifications and cross-promotion: FCM and GCM messages, the daily reminder alarm,
 * promotion alarms and popups driven by campaign parameters in servers.campaigns, and the
 * promotion icon. Helpers drain queued AsyncTasks and main looper frames, then read the results.
 * Posted notifications are read through ShadowNotificationManager, alarms through
 * ShadowAlarmManager, analytics hits from the "analytics" log tag, and game calls from game().
 * Clicked content intents are replayed by launching or sending their saved intents.
 */
package com.nortalor.spidersolitaire;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ImageView;

import com.google.firebase.messaging.RemoteMessage;
import com.nortalor.common.Storage;
import com.nortalor.spidersolitaire.fcm.FCMService;
import com.nortalor.spidersolitaire.notificationsample.*;
import com.nortalor.spidersolitaire.notificationsample.ServerInteraction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static android.app.Notification.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTestBase {
    /**
     * MAHJONG is the package the campaigns check for, GAME the activity they open, and
     * DEVELOPER_PAGE the prefix of the fallback store link.
     */
    private static final String MAHJONG = "com.example.mahjong", PLAY = "https://example.org/mahjong",
            GAME = AppActivity.class.getName(), DEVELOPER_PAGE = "https://play.google.com/store/apps/developer";

    @Test
    public void fcmDataMessageOpensGameWithActionAndNotificationMessageIsPlain() throws Exception {
        FCMService fcm = Robolectric.buildService(FCMService.class).create().get();
        // A data message with TITLE, MSG, BMSG and ACTION posts notification 9001 with BMSG as big
        // text; tapping it opens the game, which stores ACTION.
        fcm.onMessageReceived(new RemoteMessage(extras("from", "sender", "TITLE", "New deal", "MSG", "Play",
                "BMSG", "Play the new deal", "ACTION", "share").getExtras()));
        Notification big = nm().getNotification(9001);
        assertEquals("Play the new deal", big.extras.getString(EXTRA_BIG_TEXT));
        launch(shadowOf(big.contentIntent).getSavedIntent());
        assertEquals("share", Storage.getStringForKey(app(), "ACTION", ""));
        // Lets tasks started by the launch finish before the second message.
        drain();

        // A message with gcm.notification keys is posted under id 0 with its body as plain text
        // and no big text.
        fcm.onMessageReceived(new RemoteMessage(extras("from", "sender", "gcm.notification.title", "Hello",
                "gcm.notification.body", "Come back").getExtras()));
        assertEquals("Come back", nm().getNotification(0).extras.getString(EXTRA_TEXT));
        assertNull(nm().getNotification(0).extras.getString(EXTRA_BIG_TEXT));
    }

    @Test
    public void gcmMessagePostsNotificationAndIncompleteOneIsDropped() {
        GCMNotificationIntentService gcm = Robolectric.buildService(GCMNotificationIntentService.class).create().get();
        // The msg extra holds every key in single-quoted JSON; the notification goes to id 9001
        // with BMSG as big text.
        gcm.onMessageReceived("sender", extras("msg", "{TITLE:'New deal',MSG:'Play',BMSG:'Play it',ACTION:'dc'}").getExtras());
        assertEquals("Play it", nm().getNotification(9001).extras.getString(EXTRA_BIG_TEXT));

        // Without BMSG and ACTION the message is dropped, so 9001 still shows the first title.
        gcm.onMessageReceived("sender", extras("msg", "{TITLE:'Other',MSG:'Play'}").getExtras());
        assertEquals("New deal", nm().getNotification(9001).extras.getString(EXTRA_TITLE));

        // A message before the first is tapped: a tap opens the game with the new action.
        gcm.onMessageReceived("sender", extras("msg", "{TITLE:'Daily',MSG:'Play',BMSG:'',ACTION:'share'}").getExtras());
        assertEquals("share", shadowOf(nm().getNotification(9001).contentIntent).getSavedIntent().getStringExtra("ACTION"));
    }

    @Test
    public void dailyReminderAlarmNotifiesCountsAndHandsDcToGame() throws Exception {
        // setup() runs the activity through create, start and resume; draining lets the launch
        // schedule the daily alarm.
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, new Intent(app(), AppActivity.class)).setup();
        drain();
        ScheduledAlarm daily = alarm(MyReceiver.class);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        // Fires the alarm's saved intent twice so the shown count reaches 2, which the analytics
        // label checks.
        new MyReceiver().onReceive(app(), shadowOf(daily.operation).getSavedIntent());
        new MyReceiver().onReceive(app(), shadowOf(daily.operation).getSavedIntent());

        // Hands the notification's intent to the running activity through newIntent, as a tap
        // would.
        game.newIntent(shadowOf(nm().getNotification(0).contentIntent).getSavedIntent());
        assertEquals("dc", Storage.getStringForKey(app(), "ACTION", ""));
        assertTrue(hits().contains("{category=Life Notification, action=Shown, label=2}")); // the count rose
    }

    @Test
    public void bootSetsPromotionAlarmAtServerHourOrAt17() throws Exception {
        // A numeric server hour sets the boot alarm to that hour plus ServerInteraction.getMins().
        servers.campaigns.put("time", map("time", "9"));
        receive(new OnBootReciever());
        assertEquals("9:" + ServerInteraction.getMins(), promotionAlarm());

        // A non-numeric hour falls back to 17.
        servers.campaigns.put("time", map("time", "nine"));
        receive(new OnBootReciever());
        assertEquals("17:" + ServerInteraction.getMins(), promotionAlarm());
    }

    @Test
    public void promotionAlarmNotifiesAndSavesIdUnlessPackageInstalledOrParamsMissing() throws Exception {
        // With the checked package installed, no notification is posted and the alarm goes to the
        // campaign's hour, 11.
        install();
        HashMap<String, String> params = promotion();
        servers.campaigns.put("notification", params);
        receive(new MyAlarm());
        assertEquals("11:" + ServerInteraction.getMins(), promotionAlarm());
        // Once the package is gone but id is missing, the alarm falls back to 17 and still nothing
        // is posted.
        shadowOf(app().getPackageManager()).removePackage(MAHJONG);
        params.remove("id");
        receive(new MyAlarm());
        assertEquals("17:" + ServerInteraction.getMins(), promotionAlarm());
        assertEquals(0, nm().size());

        // With every parameter present the notification is posted, id 42 saved, a hit logged, and
        // the click opens activity_name because url is empty.
        params.put("id", "42");
        receive(new MyAlarm());
        assertEquals("Try Mahjong", nm().getNotification(0).extras.getString(EXTRA_TITLE));
        assertEquals(42, ServerInteraction.getMsgId());
        assertTrue(hits().contains("action=Notification Shown, label=" + GAME));
        Intent click = shadowOf(nm().getNotification(0).contentIntent).getSavedIntent();
        assertEquals(GAME, opened(NotificationClicked.class, click).getComponent().getClassName());
    }

    @Test
    public void clickedPromotionOpensUrlElseClassElseDeveloperPage() throws Exception {
        // Both click activities use the same order: url wins over cn, cn alone opens that class,
        // and with neither the developer page opens.
        for (Class<? extends Activity> clicked : Arrays.asList(NotificationClicked.class, PopupClicked.class)) {
            assertEquals(PLAY, opened(clicked, extras("url", PLAY, "cn", GAME)).getDataString());
            assertEquals(GAME, opened(clicked, extras("cn", GAME)).getComponent().getClassName());
            assertTrue(opened(clicked, extras()).getDataString().startsWith(DEVELOPER_PAGE));
        }
    }

    @Test
    public void startShowsPopupInGameOnceADayAndGameAnswersIt() throws Exception {
        // Start shows the popup through a game call and records today's date in yyyy-MM-dd form.
        servers.campaigns.put("popup", popup());
        AppActivity activity = start();
        assertEquals(1, popUps());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), ServerInteraction.getPopupDate());
        // A second run on the same day must not show it again.
        new SetPopUp(activity).execute("");
        drain();
        assertEquals(1, popUps()); // not twice a day

        // The yes answer opens PopupClicked with the campaign url and saves id 7; the no answer
        // logs the url.
        SetPopUp.openUrl();
        Intent yes = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopupClicked.class.getName(), yes.getComponent().getClassName());
        assertEquals(PLAY, yes.getStringExtra("url"));
        assertEquals(7, ServerInteraction.getPopupMsgId());
        SetPopUp.closePopUp();
        assertTrue(hits().contains("action=Popup Clicked No, label=" + PLAY));
    }

    @Test
    public void popupSkipsInstalledPackageAndMissingParams() throws Exception {
        // An installed package skips the popup, so no date is recorded.
        install();
        HashMap<String, String> params = popup();
        servers.campaigns.put("popup", params);
        AppActivity activity = start();
        assertEquals("", ServerInteraction.getPopupDate());

        // Without the package but also without id, the popup still stays hidden.
        shadowOf(app().getPackageManager()).removePackage(MAHJONG);
        params.remove("id");
        new SetPopUp(activity).execute("");
        drain();
        assertEquals(0, popUps());
    }

    @Test
    public void promotionIconShowsMoreGamesShakesAndOpensDeveloperPage() throws Exception {
        AppActivity activity = start();
        ImageView icon = activity.findViewById(R.id.promotion_icon);
        assertEquals(R.drawable.moregames, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith(DEVELOPER_PAGE));
        assertTrue(hits().contains("action=Icon Clicked"));

        // Polls up to 60 × 100 ms, six seconds of looper time, until the icon's scaleX leaves 1,
        // showing its shake animation ran.
        boolean shook = false;
        for (int i = 0; i < 60 && !shook; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shook = icon.getScaleX() != 1f;
        }
        assertTrue(shook);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static AppActivity start() throws Exception {
        AppActivity activity = launch(new Intent(app(), AppActivity.class));
        drain();
        return activity;
    }

    private static void receive(BroadcastReceiver receiver) throws Exception {
        // Receivers get an empty intent; drain waits for any task they started.
        receiver.onReceive(app(), new Intent());
        drain();
    }

    /** Waits for the AsyncTasks started so far (run one at a time), then for frames: layout passes hold messages back. */
    private static void drain() throws Exception {
        // The empty task is queued behind the AsyncTasks already on the serial executor, so its
        // completion means they ran; get throws after 10 seconds if they stall.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get(10, TimeUnit.SECONDS);
        // Ten 20 ms steps, 200 ms in all, let frames pass and release messages they held back.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static ShadowNotificationManager nm() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent targets the receiver class, failing
     * the test when none does.
     */
    private static ScheduledAlarm alarm(Class<?> receiver) {
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + receiver);
    }

    /**
     * Hour and minute in local time without zero padding, e.g. 9 h 5 min gives 9:5, matching the
     * expected strings built above.
     */
    private static String promotionAlarm() {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm(MyAlarm.class).triggerAtTime);
        return at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE);
    }

    private static String hits() {
        // All items under the tag joined by toString, so contains checks for a substring in any
        // one of them.
        return ShadowLog.getLogsForTag("analytics").toString();
    }

    private static int popUps() {
        // Counts only game calls equal to the popup call with the campaign message.
        return Collections.frequency(game(), "showCrossPromotionalPopUp(true, Try Mahjong)");
    }

    private static Intent opened(Class<? extends Activity> clicked, Intent click) throws Exception {
        // Runs the click activity with the given intent and returns the activity it started next.
        Activity activity = Robolectric.buildActivity(clicked, click).setup().get();
        drain();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent extras(String... pairs) {
        Intent intent = new Intent();
        // Each pair from map becomes a string extra.
        map(pairs).forEach(intent::putExtra);
        return intent;
    }

    private static HashMap<String, String> promotion() {
        // Empty url makes a click fall back to activity_name; time 11 is the hour the alarm tests
        // expect.
        return map("title", "Try Mahjong", "message", "A new game", "is_on", "1", "time", "11", "url", "",
                "package_check", MAHJONG, "activity_name", GAME, "id", "42");
    }

    private static HashMap<String, String> popup() {
        // url PLAY and id 7 are what the answer test expects; activity_name is empty.
        return map("message", "Try Mahjong", "is_on", "1", "url", PLAY, "package_check", MAHJONG, "activity_name", "", "id", "7");
    }

    private static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = MAHJONG;
        // Registers the package so the campaigns' package_check finds it installed.
        shadowOf(app().getPackageManager()).installPackage(info);
    }
}
