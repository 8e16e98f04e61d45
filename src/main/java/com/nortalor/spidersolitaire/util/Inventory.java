package com.nortalor.spidersolitaire.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What the inventory query found: the owned purchases and the product details, by SKU.
 */
public class Inventory {
    final Map<String, Purchase> mPurchaseMap = new HashMap<>();
    final Map<String, SkuDetails> mSkuMap = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }
}
