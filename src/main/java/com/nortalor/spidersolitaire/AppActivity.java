/*
 * Starts the Cocos2d-x game and wires in Facebook login, deep links, ads, in-app billing,
 * push-token registration, a promotion overlay and a daily reminder alarm. onCreate fills the
 * static fields (activity, handler, pref, tracker) that the static methods and listeners read, so
 * it must run before the game calls any of them. Requests from the game are moved onto the UI
 * thread, and answers go back to it through the native methods on the GL thread. Whether ads show
 * is settled by the stored preference, the first-install flag and the store's inventory, and a
 * purchase or a restore tears both ad views down.
 */
package com.nortalor.spidersolitaire;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nortalor.common.MyConstants;
import com.nortalor.common.SharedPref;
import com.nortalor.common.Storage;
import com.nortalor.spidersolitaire.notificationsample.SetAlarmTask;
import com.nortalor.spidersolitaire.notificationsample.SetIcon;
import com.nortalor.spidersolitaire.notificationsample.SetPopUp;
import com.nortalor.spidersolitaire.util.IabHelper;
import com.nortalor.spidersolitaire.util.IabResult;
import com.nortalor.spidersolitaire.util.Inventory;
import com.nortalor.spidersolitaire.util.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

/**
 * The launcher activity. onCreate starts every Android part of the game; the static methods are
 * what the game's C++ side calls, and the natives are what it implements.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * The most recently created instance; static methods and the billing listeners dereference it,
     * so they need onCreate to have run.
     */
    public static AppActivity activity;
    /**
     * Made on the main thread in onCreate; a server reply removes its request's time-out runnable
     * from it.
     */
    public static Handler handler;
    /**
     * The time-out runnable of each game-server request, by call name.
     */
    public static HashMap<String, Runnable> hashMapForRunnable = new HashMap<>();
    public static Runnable myRunnable;
    /**
     * How long, in ms, a game-server request may go unanswered; shorter than
     * SendHttpRequestTask's own 7000 ms time-out, so that a silent server ends here.
     */
    public static int serverResponseTime = 5000;
    /**
     * When true, each server reply is also shown as a long toast.
     */
    public static boolean showToastFlag = false;
    public static IabHelper inAppHelper;
    /**
     * True from the launch of the purchase flow until purchaseFinishedListener runs, whatever the
     * result.
     */
    public static boolean purchaseIsOn = false;
    /**
     * Set in onCreate from the application; sendGoogleAnalyticsEvent sends through it.
     */
    public static Tracker ga_app_tracker;
    public static String typeOfShareString = "";
    public static String whatsAppPostImageName = "";
    public static int numberOfPostImage = 0;
    /**
     * Set in onCreate; the static preference getters and setters below throw NullPointerException
     * if called before then.
     */
    private static SharedPref pref;

    GoogleApiClient mGoogleApiClient;
    private CallbackManager callbackManager;
    /**
     * Null until initailizeGoogleAds runs, and null again after removeAllAds.
     */
    private AdView bannerView, rectView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first so that the steps below and any static callback they trigger can reach
        // this instance.
        activity = this;
        handler = new Handler();
        MyConstants.initCommonTools(this);
        // Must exist before the ad check and before gotInventoryListener, which both read it.
        pref = new SharedPref(this);
        ga_app_tracker = ((MyApp) getApplication()).getDefaultTracker();
        Share.getInstance(this);
        new DeepLink(this);
        // Created before initFacebook, which receives it; onActivityResult later forwards results
        // to the same manager.
        callbackManager = CallbackManager.Factory.create();
        FacebookCallHandler.getSharedInstance().initFacebook(savedInstanceState, this, callbackManager);
        mGoogleApiClient = new GoogleApiClient.Builder(this).build();
        DeepLink.getInvitation();

        // The overlay is added over the whole game view before the promotion icon is looked up
        // below.
        addContentView(getLayoutInflater().inflate(R.layout.overlay, null),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        new SetIcon(this).execute("");
        new ShakeAnimator(findViewById(R.id.promotion_icon)).animateButton(1000);

        // On first install the inventory query decides on ads (gotInventoryListener).
        if (!pref.getRemoveAdVal() && !pref.getIsFirstTimeOnInstall()) {
            // Cases: ads not removed and not first install, so they load now; ads not removed on
            // first install, so gotInventoryListener decides; ads removed, so nothing loads.
            initailizeGoogleAds();
        }
        inAppHelper = new IabHelper(this);
        inAppHelper.startSetup(result -> {
            if (result.isFailure()) {
                // Nulling the helper sends gotInventoryListener down its no-billing path, and
                // makes purchaseRemoveAds and onActivityResult skip billing from now on.
                inAppHelper = null;
                // Called with no inventory so that a first install still gets its ad decision when
                // billing is unavailable.
                gotInventoryListener.onQueryInventoryFinished(result, null);
                return;
            }
            // Product details are asked for only the removal of ads, so its price can be read in
            // the listener.
            inAppHelper.queryInventoryAsync(true, Collections.singletonList(MyConstants.REMOVE_ADS), gotInventoryListener);
        });

        startService(new Intent(this, RegistrationIntentService.class));
        String fcmToken = RequestHandler.getFCMToken();
        // An empty token is not sent to the server.
        if (fcmToken.length() > 0) {
            RequestHandler.sendRegistrationToServer(fcmToken, this);
        }
        new SetAlarmTask().execute("");
        new SetPopUp(this).execute("");
        setDailyChallengeReminder();
        // Handles the intent that launched the activity; later intents come through onNewIntent.
        handleAction(getIntent());
    }

    /**
     * The store's inventory: a bought removal of ads is restored; with nothing owned, or no
     * in-app helper, the first install decides on ads.
     */
    private static final IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // A null helper means setup failed: a first install with ads not removed gets its ads
            // now, and the flag is cleared so later starts load ads in onCreate instead.
            if (inAppHelper == null) {
                if (!getPref().getRemoveAdVal() && getIsFirstInstallFlag()) {
                    activity.initailizeGoogleAds();
                }
                setIsFirstInstallFlag();
                return;
            }
            try {
                // A failed query arrives with a null inventory; then ads stay unloaded and the
                // first-install flag stays set, so the next start defers to this listener again.
                if (inventory != null) {
                    System.out.println("in-app inventory is not null");
                    if (inventory.hasPurchase(MyConstants.REMOVE_ADS)) {
                        System.out.println("in-app Restore hasPurchase item");
                        // A restore acts only once: when the preference is already set, the ads
                        // are already gone and the game has already been told.
                        if (!getRemoveAdPref()) {
                            setRemoveAdPref(true);
                            System.out.println("in-app Restore hasPurchase setting preference");
                            removeAllAds();
                            // The game is told on its GL thread, after the Android side has
                            // dropped the ads.
                            activity.runOnGLThread(() -> setValueOnRestored());
                        }
                        // When the store listed no details for this SKU, getSkuDetails returns
                        // null and the resulting exception is caught below; the price is only
                        // printed.
                        final String price = inventory.getSkuDetails(MyConstants.REMOVE_ADS).getPrice();
                        System.out.println("In-app price of inapp " + price);
                    }
                    else {
                        System.out.println("in-app  has not Purchased item");
                        // Nothing owned: the same first-install rule as the failed-setup path
                        // above.
                        if (!getPref().getRemoveAdVal() && getIsFirstInstallFlag()) {
                            activity.initailizeGoogleAds();
                        }
                        setIsFirstInstallFlag();
                    }
                }
                System.out.println("In-app enter on QueryInventoryFinishedListener");
            }
            catch (Exception ex) {}
            System.out.println("In-app Query inventory was successful.");
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return this newest intent rather than the launching one.
        setIntent(intent);
        handleAction(intent);
    }

    /**
     * A notification's ACTION extra goes to the game through the Cocos2d-x preferences.
     */
    private void handleAction(Intent intent) {
        String action = intent.getStringExtra("ACTION");
        if (action != null) {
            // With no ACTION extra the stored value is left as it was; a new action overwrites the
            // old.
            Storage.setStringForKey(this, "ACTION", action);
        }
    }

    /**
     * MyReceiver reminds of the daily challenge once a day, from 10:00 on.
     */
    private void setDailyChallengeReminder() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Example: at 09:30 the first alarm is today at 10:00; at 11:00 it moves to 10:00
        // tomorrow.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent on each
        // start, so AlarmManager replaces the earlier alarm rather than adding another.
        PendingIntent reminder = PendingIntent.getBroadcast(this, 0, new Intent(this, MyReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Inexact repeating lets the system shift each delivery; RTC_WAKEUP wakes the device for
        // it.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, reminder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to Facebook and to billing; IabHelper ignores request codes that are
        // not its pending purchase's.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (inAppHelper != null) {
            inAppHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FacebookCallHandler.getSharedInstance().onSaveInstanceState(outState);
    }

    public static SharedPref getPref() {
        return pref;
    }

    /**
     * True until setIsFirstInstallFlag runs, which gotInventoryListener does after its first ad
     * decision.
     */
    public static boolean getIsFirstInstallFlag() {
        return pref.getIsFirstTimeOnInstall();
    }

    public static void setIsFirstInstallFlag() {
        pref.setIsFirstTimeOnInstall(false);
    }

    public static boolean getRemoveAdPref() {
        return pref.getRemoveAdVal();
    }

    public static void setRemoveAdPref(boolean removeAds) {
        pref.setRemoveAdVal(removeAds);
    }

    /**
     * The banner at the bottom and the rectangle, kept hidden until the game shows it.
     */
    public void initailizeGoogleAds() {
        // The banner spans the full width at the bottom; the rectangle sits in the centre at the
        // size MyConstants gives.
        bannerView = loadAd(AdSize.SMART_BANNER, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, MyConstants.ADBANNER_HEIGHT, Gravity.BOTTOM), true);
        rectView = loadAd(AdSize.MEDIUM_RECTANGLE, new FrameLayout.LayoutParams(
                MyConstants.RECT_ADMOB_WIDTH, MyConstants.RECT_ADMOB_HEIGHT, Gravity.CENTER), false);
        // The rectangle still loads but stays hidden until the game shows it.
        rectView.setVisibility(View.INVISIBLE);
    }

    private AdView loadAd(AdSize size, FrameLayout.LayoutParams params, boolean banner) {
        AdView adView = new AdView(this);
        adView.setAdSize(size);
        adView.setAdUnitId(banner ? "YOUR_BANNER_AD_UNIT_ID" : "YOUR_RECT_AD_UNIT_ID");
        // The listener records a successful load in MyConstants for the game to check.
        adView.setAdListener(new AdLoadedListener(banner));
        // The view joins the layout before its first request is made.
        addContentView(adView, params);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * Sets isBannerViewLoaded or isRectViewLoaded, whichever matches its view; removeAllAds clears
     * both.
     */
    private static class AdLoadedListener extends AdListener {
        private final boolean banner;

        AdLoadedListener(boolean banner) {
            this.banner = banner;
        }

        @Override
        public void onAdLoaded() {
            if (banner) {
                MyConstants.isBannerViewLoaded = true;
            } else {
                MyConstants.isRectViewLoaded = true;
            }
        }
    }

    public static void removeAllAds() {
        // A view that was never created (ads not initialised) is null and skipped.
        for (AdView adView : new AdView[]{activity.bannerView, activity.rectView}) {
            if (adView != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
                adView.destroy();
            }
        }
        activity.bannerView = null;
        activity.rectView = null;
        // Reset so the game does not treat removed ads as loaded.
        MyConstants.isBannerViewLoaded = false;
        MyConstants.isRectViewLoaded = false;
    }

    public static void sendGoogleAnalyticsEvent(int screenName, String category, String action, String label) {
        // Builds one event hit from category, action and label and sends it through the tracker.
        ga_app_tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    public static void logTransaction(String sku, String name, String orderId, float price) {
        // The label joins SKU, order id and price with spaces; a price of 2.99f prints as 2.99.
        sendGoogleAnalyticsEvent(0, "Transaction", name, sku + " " + orderId + " " + price);
    }

    /**
     * The Android id, or null when the device has none.
     */
    public static String getDeviceId_2() {
        return Settings.Secure.getString(MyApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Called by the game: sends json to the game server; the reply, or the time-out, comes back
     * for callName.
     */
    public static void sendRequestToServer(final String json, final String callName) {
        // Moved onto the UI thread because the game calls this from its own thread.
        activity.runOnUiThread(() -> ServerInteraction.getServiceInteractionObject(activity)
                .sendRequestToServer(json, callName, "", new Callback() {
                    @Override
                    public void responseRecieved(String responseStr) {
                        // Cancels the time-out runnable kept under callName so it does not fire
                        // after a reply.
                        handler.removeCallbacks(hashMapForRunnable.get(callName));
                        // The reply reaches the game on its GL thread, tagged with the same call
                        // name.
                        activity.runOnGLThread(() -> getServerResponseString(responseStr, callName));
                        if (showToastFlag) {
                            try {
                                Toast.makeText(activity.getBaseContext(),  "jsonString = " + responseStr, Toast.LENGTH_LONG).show();
                            }
                            catch (Exception e) {
                                System.out.println("responseRecieved exception on fetch jsonString = " + e);
                            }
                        }
                    }

                    @Override
                    public void responseRecievedJsonObj(JSONObject response) {
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                }));
    }

    /**
     * Called by the game: buys the removal of ads; the store's answer reaches
     * purchaseFinishedListener.
     */
    public static void purchaseRemoveAds() {
        // Launching the store's purchase screen needs the UI thread.
        activity.runOnUiThread(() -> {
            // When billing setup failed the helper is null and nothing is launched.
            if (inAppHelper != null) {
                purchaseIsOn = true;
                inAppHelper.launchPurchaseFlow(activity, MyConstants.REMOVE_ADS, MyConstants.IN_APP_RESPONSE, purchaseFinishedListener, "");
            }
        });
    }

    private static final IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            // Cleared first, for success, failure and cancel alike.
            purchaseIsOn = false;
            // A user cancel also arrives here as a failure and is logged as Failed.
            if (result.isFailure()) {
                System.out.println("In-app Failed");

                try {
                    sendGoogleAnalyticsEvent(1, "Home", "Remove Ads", "Failed");
                }catch(Exception e){}

            }
            else if (result.isSuccess() && info.getSku().equals(MyConstants.REMOVE_ADS)) {
                // The same steps as a restore: store the preference, drop the ads, tell the game
                // on its GL thread.
                setRemoveAdPref(true);
                removeAllAds();
                activity.runOnGLThread(() -> setValueOnRestored());

                sendGoogleAnalyticsEvent(1, "Home", "Remove Ads", "Success");

                // Logged with a fixed price of 2.99 rather than the store's listed price.
                logTransaction( info.getSku(), "Remove Ads", info.getOrderId(), 2.99f);

            }
        }
    };

    // Implemented by the game's native library.
    public static native void getServerResponseString(String response, String callName);

    /**
     * Called on the GL thread after the ads are removed by a restore or a purchase.
     */
    public static native void setValueOnRestored();

    public static native void showCrossPromotionalPopUp(boolean show, String message);

    public static native void loginCallback(String userId, String userEmail, String userName, String friends, int numberOfFriends);

    public static native void getUserFbFriendsDataCallBack(String userId, String userEmail, String userName, String friends, int numberOfFriends);

    public static native void getShareGameObject(String recipientIds);

    public static native void callToCocos2dxOnFBGameLinkShareSuccess();

    public static native void getResponseFromServerForDailyAndroid(String response, String callName);

    public static native void serverIsNotResponseOnCurrentTimeForDailyAndroid(String callName);

    public static native void serverIsNotResponseOnCurrentTime(String callName);
}
