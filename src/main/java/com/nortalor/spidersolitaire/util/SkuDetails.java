package com.nortalor.spidersolitaire.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store lists them (its details JSON).
 */
public class SkuDetails {
    final String mSku;
    private final String mPrice;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.getString("productId");
        mPrice = o.optString("price");
    }

    public String getPrice() {
        return mPrice;
    }
}
