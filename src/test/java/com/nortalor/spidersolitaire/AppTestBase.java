package com.nortalor.spidersolitaire;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.nortalor.spidersolitaire.notificationsample.NotificationConstants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Servers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Points the program's server settings at the stand-in servers and resets the process-wide
 * singletons that a new application would not have.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static Servers servers;

    @Before
    public void pointAtStandIns() throws Exception {
        // Frames only when the clock moves, so that the promotion icon's endless shake cannot
        // keep the main looper busy.
        ShadowChoreographer.setPaused(true);
        if (servers == null) {
            servers = new Servers();
        }
        servers.received.clear();
        servers.campaigns.clear();
        ServerInteraction.serviceUrl = servers.url(Servers.GAME);
        ServerInteraction.serverInteraction = null;
        NotificationConstants.NOTIFICATION_SERVICE_URL = servers.url(Servers.NOTIFICATIONS);
        DeepLink.shortLinksUrl = servers.url(Servers.SHORT_LINKS);
        Share.share = null;
        FacebookCallHandler.getSharedInstance().close();
    }

    protected static AppActivity launch(Intent intent) {
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    /** What the game library's stand-in logged, one line a call. */
    protected static List<String> game() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most. The clock moves
     * with it, 10 ms a step, so that the frames a layout waits for come.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until the real clock reaches {@code until}, its clock in step with the real one. */
    protected static void inRealTime(long until) throws InterruptedException {
        for (long now = System.currentTimeMillis(), last = now; now < until; last = now, now = System.currentTimeMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            Thread.sleep(10);
        }
    }

    /** The device lists the store's billing service, so IabHelper.startSetup succeeds. */
    protected static void listStore() {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "InAppBillingService";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), info);
    }

    protected static HashMap<String, String> map(String... pairs) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
