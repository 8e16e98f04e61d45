/*
 * Stand-in for the store's in-app billing service, for this project's runs and tests. It lists the
 * game's one product, owns nothing and ends every purchase unpaid (see PurchaseActivity). Only a
 * test's own call to recordPurchase puts a purchase on record.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class InAppBillingService {
    private static final String PRODUCT = "remove_ads";
    private static final ArrayList<String> purchases = new ArrayList<>();

    public static int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    /**
     * Type and continuationToken are ignored, and only INAPP_PURCHASE_DATA_LIST is returned,
     * without the item and signature lists that Google Play's getPurchases also gives.
     */
    public static Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(0);
        ArrayList<String> data = new ArrayList<>();
        synchronized (purchases) {
            for (String purchase : purchases) {
                if (purchase.contains("\"packageName\":\"" + packageName + "\"")) {
                    data.add(purchase);
                }
            }
        }
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return bundle;
    }

    public static Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle bundle = response(0);
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (PRODUCT.equals(sku)) {
                // The price and title are fixed here; Google Play returns the ones set for the
                // product.
                details.add(json("productId", sku, "type", type, "price", "$2.99", "title", "Remove Ads"));
            }
        }
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    public static Bundle getBuyIntent(Context context, int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!PRODUCT.equals(sku)) {
            return response(4);
        }
        Intent screen = new Intent(context, PurchaseActivity.class).putExtra("sku", sku);
        Bundle bundle = response(0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    /** For a test's own call only: the store records that this package bought sku. */
    public static void recordPurchase(String packageName, String sku) {
        synchronized (purchases) {
            purchases.add(json("orderId", "GPA." + (1000 + purchases.size()), "packageName", packageName, "productId", sku));
        }
    }

    public static void clearPurchases() {
        synchronized (purchases) {
            purchases.clear();
        }
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static String json(String... pairs) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                o.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o.toString();
    }
}
