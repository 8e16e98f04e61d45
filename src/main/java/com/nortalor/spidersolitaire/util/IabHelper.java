/*
 * Wraps the store's in-app billing service at API version 3. Setup checks that the store's billing
 * service is listed and asks whether in-app items are supported. The inventory query runs on a new
 * thread, collects owned purchases and optional product details into an Inventory, and posts the
 * outcome to the main thread. The purchase flow keeps its request code and listener until
 * handleActivityResult consumes them once; launching a new purchase overwrites any listener still
 * pending.
 */
package com.nortalor.spidersolitaire.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (version 3) against the store's billing service: setup, the inventory query with
 * product details, and the purchase flow, whose result the activity hands to handleActivityResult.
 */
public class IabHelper {
    /**
     * The store's own response codes are zero or positive; 0 means success.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own codes are negative so they cannot collide with the store's.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String BILLING_SERVICE = "com.android.vending.billing.InAppBillingService.BIND";

    private final Context mContext;
    /**
     * Bound to the main looper, so inventory listeners run on the main thread whichever thread
     * started the query.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mRequestCode;
    /**
     * Non-null only while a purchase launched here is waiting for its activity result.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx) {
        // The application context keeps the helper from holding on to an activity.
        mContext = ctx.getApplicationContext();
    }

    /**
     * Fails when no store billing service is installed, or when it does not support in-app items.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        // Restricting the intent to the store's package means only its billing service counts.
        Intent serviceIntent = new Intent(BILLING_SERVICE).setPackage("com.android.vending");
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            // This failure is reported synchronously, on the caller's thread.
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            return;
        }
        int response = InAppBillingService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
        // The store's code is passed through unchanged, so any non-zero value makes isFailure
        // true.
        listener.onIabSetupFinished(new IabResult(response, "Setup finished."));
    }

    /**
     * Asks the store off the main thread for the owned purchases and, if asked, the details of the
     * given products; the listener runs on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Each call runs on its own thread and builds its own Inventory.
        new Thread(() -> {
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            Inventory inv = new Inventory();
            try {
                // A null continuation token asks for the owned list from its start.
                Bundle owned = InAppBillingService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                int response = owned.getInt(RESPONSE_CODE);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                } else {
                    for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                        Purchase purchase = new Purchase(data);
                        // Purchases are keyed by SKU, so of two entries with the same SKU only the
                        // last is kept.
                        inv.mPurchaseMap.put(purchase.getSku(), purchase);
                    }
                    if (querySkuDetails) {
                        Bundle skus = new Bundle();
                        // Copied into an ArrayList because Bundle.putStringArrayList takes only
                        // that type.
                        skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(moreSkus));
                        Bundle details = InAppBillingService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, skus);
                        for (String json : details.getStringArrayList("DETAILS_LIST")) {
                            SkuDetails d = new SkuDetails(json);
                            inv.mSkuMap.put(d.mSku, d);
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed purchase or details entry fails the whole query.
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
            }
            final IabResult finalResult = result;
            // The inventory is handed over only on success; every failed query reaches the
            // listener with null.
            final Inventory finalInv = finalResult.isSuccess() ? inv : null;
            mHandler.post(() -> listener.onQueryInventoryFinished(finalResult, finalInv));
        }).start();
    }

    /**
     * Opens the store's purchase screen; its answer comes back through handleActivityResult with
     * the same request code.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        Bundle buyIntentBundle = InAppBillingService.getBuyIntent(mContext, 3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        int response = buyIntentBundle.getInt(RESPONSE_CODE);
        // When the store refuses a buy intent, the listener is called at once and nothing is kept
        // pending.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        // Stored before the screen opens so handleActivityResult can match the returning result.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        try {
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so that a later activity result is not taken for this failed launch.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to send intent."), null);
        }
    }

    /**
     * Returns false for a result that is not the pending purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or a result arriving when no purchase is pending, are left to the
        // caller's other handlers.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so each purchase is reported only once.
        mPurchaseListener = null;
        // Null data counts as a bad response; data without a RESPONSE_CODE extra counts as
        // success.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        // Cancellation is checked first, so a cancelled result reports USER_CANCELLED whatever the
        // data holds.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else if (response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            // A success code without purchase data becomes IABHELPER_BAD_RESPONSE; any non-zero
            // store code is passed through unchanged.
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, "Problem purchasing item."), null);
        } else {
            try {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }
}
