/*
 * Tests the remove-ads purchase, ad layout, preference storage and analytics routing, each
 * starting AppActivity through launch from AppTestBase. buy drives the purchase path:
 * purchaseRemoveAds asks the store for a buy intent, the test opens the store's screen from the
 * recorded IntentSender request and hands that screen's result, or a given paid answer, back to
 * the activity. ads and hits read what the app showed and logged, so assertions can compare whole
 * lists.
 */
package com.nortalor.spidersolitaire;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.google.android.gms.ads.AdView;
import com.nortalor.common.MyConstants;
import com.nortalor.common.SharedPref;
import com.nortalor.common.Storage;
import com.nortalor.spidersolitaire.notificationsample.NotificationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreAndSettingsTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Both before and after: the store's purchase list is static, so a purchase recorded by one
     * test would otherwise be owned at the start of the next.
     */
    @Before
    @After
    public void clearStore() {
        InAppBillingService.clearPurchases();
    }

    private AppActivity start() {
        return launch(new Intent(app, AppActivity.class));
    }
    /** The ad views in the activity's content view. */
    private static List<AdView> ads(Activity activity) {
        List<AdView> found = new ArrayList<>();
        // Only direct children of the content view are counted; an ad nested deeper would not be
        // found.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AdView) {
                found.add((AdView) content.getChildAt(i));
            }
        }
        return found;
    }

    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        // Robolectric resets ShadowLog between tests, so the list holds only this test's hits,
        // oldest first.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("analytics")) {
            hits.add(item.msg);
        }
        return hits;
    }

    /** The game buys; Android opens the store's screen and brings its answer (or paidAnswer) back. */
    private static void buy(AppActivity activity, Intent paidAnswer) {
        // purchaseIsOn is true while a purchase waits for the store's answer and is checked false
        // again once the result has been delivered.
        AppActivity.purchaseRemoveAds();
        assertTrue(AppActivity.purchaseIsOn);
        // The activity's startIntentSenderForResult is recorded here; its request code must be
        // IN_APP_RESPONSE, or the result below would not reach the purchase handling.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(MyConstants.IN_APP_RESPONSE, request.requestCode);
        // Unwraps the PendingIntent from getBuyIntent to reach the purchase screen's intent, which
        // carries the sku.
        Intent screen = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        assertEquals(MyConstants.REMOVE_ADS, screen.getStringExtra("sku"));
        // create() runs PurchaseActivity.onCreate, which sets RESULT_CANCELED with RESPONSE_CODE 1
        // and finishes.
        Activity store = Robolectric.buildActivity(PurchaseActivity.class, screen).create().get();
        Intent answer = paidAnswer != null ? paidAnswer : shadowOf(store).getResultIntent();
        // Without a paid answer the screen's own cancelled result is delivered; with one,
        // RESULT_OK and that intent are delivered instead.
        shadowOf(activity).receiveResult(screen, paidAnswer != null ? Activity.RESULT_OK : shadowOf(store).getResultCode(), answer);
        assertFalse(AppActivity.purchaseIsOn);
    }

    @Test
    public void purchaseEndsUnpaidAtTheStoreAndOnlyAPaidAnswerRemovesAds() throws Exception {
        listStore();
        AppActivity activity = start();
        // First install, nothing owned: the inventory listener starts the ads.
        waitFor(() -> MyConstants.isBannerViewLoaded && MyConstants.isRectViewLoaded);

        buy(activity, null);
        // A cancelled answer gives exactly one Failed hit and leaves the remove-ads preference
        // off.
        assertEquals(Arrays.asList("UA-00000000-1 {category=Home, action=Remove Ads, label=Failed}"), hits());
        assertFalse(AppActivity.getRemoveAdPref());
        // Both ads, banner and rectangle, stay in the content view after the failed purchase.
        assertEquals(2, ads(activity).size());
        assertTrue(MyConstants.isBannerViewLoaded && MyConstants.isRectViewLoaded);

        // RESPONSE_CODE 0 with purchase data for remove_ads and order GPA.7 counts as paid; the
        // transaction hit's label joins sku, order id and price, giving remove_ads GPA.7 2.99.
        buy(activity, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"remove_ads\",\"orderId\":\"GPA.7\"}"));
        assertTrue(new SharedPref(app).getRemoveAdVal());
        assertTrue(ads(activity).isEmpty());
        assertFalse(MyConstants.isBannerViewLoaded || MyConstants.isRectViewLoaded);
        // After a paid purchase the game library is told through setValueOnRestored.
        waitFor(() -> game().contains("setValueOnRestored()"));
        assertEquals(Arrays.asList("UA-00000000-1 {category=Home, action=Remove Ads, label=Failed}",
                "UA-00000000-1 {category=Home, action=Remove Ads, label=Success}",
                "UA-00000000-1 {category=Transaction, action=Remove Ads, label=remove_ads GPA.7 2.99}"), hits());
    }

    @Test
    public void ownedPurchaseIsRestoredAtStart() throws Exception {
        // Recorded before start, so the store's getPurchases for this package already lists
        // remove_ads when the app restores purchases.
        InAppBillingService.recordPurchase(app.getPackageName(), MyConstants.REMOVE_ADS);
        listStore();
        AppActivity activity = start();
        waitFor(() -> game().contains("setValueOnRestored()"));
        assertTrue(new SharedPref(app).getRemoveAdVal());
        // One second of main looper time lets any delayed ad work run, so the empty check below is
        // not passed merely because nothing has run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ads(activity).isEmpty());
        assertFalse(MyConstants.isBannerViewLoaded || MyConstants.isRectViewLoaded);
    }

    @Test
    public void laterStartShowsSizedAdsWhilePreferenceIsOffAndRemoveAllAdsTakesThemAway() throws Exception {
        // With first install off, onCreate adds the ads itself rather than waiting for the
        // inventory listener.
        new SharedPref(app).setIsFirstTimeOnInstall(false);
        listStore();
        AppActivity activity = start();
        waitFor(() -> MyConstants.isBannerViewLoaded && MyConstants.isRectViewLoaded);
        // onCreate started them; the inventory listener (nothing owned, not first install) adds none.
        List<AdView> ads = ads(activity);
        assertEquals(2, ads.size());
        // The banner spans the width at ADBANNER_HEIGHT; the rectangle is RECT_ADMOB_WIDTH by
        // RECT_ADMOB_HEIGHT; the next check rules out zero sizes passing by accident.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ads.get(0).getLayoutParams().width);
        assertEquals(MyConstants.ADBANNER_HEIGHT, ads.get(0).getLayoutParams().height);
        assertEquals(MyConstants.RECT_ADMOB_WIDTH, ads.get(1).getLayoutParams().width);
        assertEquals(MyConstants.RECT_ADMOB_HEIGHT, ads.get(1).getLayoutParams().height);
        assertTrue(MyConstants.ADBANNER_HEIGHT > 0 && MyConstants.RECT_ADMOB_WIDTH > 0);

        AppActivity.removeAllAds();
        assertTrue(ads(activity).isEmpty());
        assertFalse(MyConstants.isBannerViewLoaded || MyConstants.isRectViewLoaded);

        // With the preference on, a second launch adds no ads even after a second of looper time.
        new SharedPref(app).setRemoveAdVal(true);
        AppActivity later = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ads(later).isEmpty());
    }

    @Test
    public void failedSetupLeavesNoHelperAndNoPurchase() throws Exception {
        // No store service on the device; ads already removed on this first install.
        new SharedPref(app).setRemoveAdVal(true);
        AppActivity activity = start();
        // listStore was not called here, so billing setup fails and leaves no helper;
        // purchaseRemoveAds then starts nothing: purchaseIsOn stays false and no IntentSender
        // request is made.
        assertNull(AppActivity.inAppHelper);
        assertFalse(AppActivity.getIsFirstInstallFlag());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ads(activity).isEmpty());

        AppActivity.purchaseRemoveAds();
        assertFalse(AppActivity.purchaseIsOn);
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void preferencesKeepValuesAcrossInstancesWithTheirDefaults() {
        // A fresh install's defaults: theme 1, game mode 1, remove-ads and developer mode off,
        // first install on.
        SharedPref fresh = new SharedPref(app);
        assertEquals(1, fresh.getUserTheme());
        assertEquals(1, fresh.getGameMode());
        assertFalse(fresh.getRemoveAdVal() || fresh.getDeveloperMode());
        assertTrue(fresh.getIsFirstTimeOnInstall());
        fresh.setUserTheme(3);
        fresh.setGameMode(4);
        fresh.setRemoveAdVal(true);
        fresh.setDeveloperMode(true);
        fresh.setIsFirstTimeOnInstall(false);
        // A new instance reads the values the first one wrote, so they are stored in preferences,
        // not held in the object.
        SharedPref again = new SharedPref(app);
        assertEquals(3, again.getUserTheme());
        assertEquals(4, again.getGameMode());
        assertTrue(again.getRemoveAdVal() && again.getDeveloperMode());
        assertFalse(again.getIsFirstTimeOnInstall());

        assertEquals("none", Storage.getStringValueStatus(app, "status", "none"));
        Storage.setStringValueStatus(app, "status", "done");
        assertEquals("done", Storage.getStringValueStatus(app, "status", "none"));
        assertTrue(Storage.getBooleanValueStatus(app, "flag", true));
        Storage.setBooleanValueStatus(app, "flag", false);
        assertFalse(Storage.getBooleanValueStatus(app, "flag", true));
        // A null context gives false, not the default true that was passed.
        assertFalse(Storage.getBooleanValueStatus(null, "flag", true));

        assertEquals("def", Storage.getStringForKey(app, "ACTION", "def"));
        Storage.setStringForKey(app, "ACTION", "dc");
        assertEquals("dc", Storage.getStringForKey(app, "ACTION", "def"));
        // An int of 5 written straight into Cocos2dxPrefsFile comes back as the text 5, so
        // getStringForKey reads that file and also returns values that were not stored as strings.
        app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit().putInt("level", 5).commit();
        assertEquals("5", Storage.getStringForKey(app, "level", "def"));
    }

    @Test
    public void analyticsHitsGoToTheirTrackers() {
        start();
        // Notification events go to the second tracker and the others to the first;
        // logTransaction's label joins sku, order id and price, and each sendAnalytics call raises
        // its label by one, 1 then 2.
        AppActivity.sendGoogleAnalyticsEvent(1, "Home", "Play", "1 suit");
        AppActivity.logTransaction("remove_ads", "Remove Ads", "GPA.1", 2.99f);
        NotificationUtils.sendNotificationEvent(NotificationUtils.NOTIFICATION_CLICKED, "dc", "label");
        new MyReceiver().sendAnalytics(app);
        new MyReceiver().sendAnalytics(app);
        assertEquals(Arrays.asList("UA-00000000-1 {category=Home, action=Play, label=1 suit}",
                "UA-00000000-1 {category=Transaction, action=Remove Ads, label=remove_ads GPA.1 2.99}",
                "UA-00000000-2 {category=Notification Clicked, action=dc, label=label}",
                "UA-00000000-1 {category=Life Notification, action=Shown, label=1}",
                "UA-00000000-1 {category=Life Notification, action=Shown, label=2}"), hits());
    }
}
