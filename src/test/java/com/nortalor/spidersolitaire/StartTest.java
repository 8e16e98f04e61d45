/*
 * Launches AppActivity once through launch from AppTestBase and checks that start-up reaches each
 * part: the application class, the static activity reference, the registration service, the
 * receiver alarm, billing setup, both ads, the MyAlarm alarm, the time and popup server calls and
 * the game library. alarmFor scans the alarm manager's shadow for a PendingIntent aimed at a given
 * receiver class.
 */
package com.nortalor.spidersolitaire;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.nortalor.common.MyConstants;
import com.nortalor.spidersolitaire.notificationsample.MyAlarm;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    /**
     * Matches on the full class name of the component in each alarm's saved intent; with no alarms
     * scheduled it returns false.
     */
    private static boolean alarmFor(Class<?> receiver) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Application.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startSetsEveryPartGoing() throws Exception {
        // The server's answer to the time call, put in place before launch so start-up's request
        // receives it.
        HashMap<String, String> time = new HashMap<>();
        time.put("time", "9");
        servers.campaigns.put("time", time);

        AppActivity activity = launch(new Intent(RuntimeEnvironment.getApplication(), AppActivity.class));

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        assertEquals(activity, AppActivity.activity);
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(alarmFor(MyReceiver.class));
        // No store billing service on this device: the failed setup leaves no helper, and on first
        // install the inventory listener starts the ads.
        assertNull(AppActivity.inAppHelper);
        assertFalse(AppActivity.getIsFirstInstallFlag());
        // Ads and the MyAlarm alarm come later than the launch, so waitFor polls rather than
        // asserting at once.
        waitFor(() -> MyConstants.isBannerViewLoaded && MyConstants.isRectViewLoaded);
        waitFor(() -> alarmFor(MyAlarm.class));
        assertTrue(servers.received.toString().contains("callName=time"));
        assertTrue(servers.received.toString().contains("callName=popup"));
        // The game library is loaded: its entry points answer.
        AppActivity.setValueOnRestored();
        // The last line the game library logged must be this call, which shows the native entry
        // point was reached.
        assertEquals("setValueOnRestored()", game().get(game().size() - 1));
    }
}
