package com.nortalor.spidersolitaire;

import android.content.Intent;
import android.os.Looper;

import com.nortalor.spidersolitaire.notificationsample.NotificationConstants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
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
}
