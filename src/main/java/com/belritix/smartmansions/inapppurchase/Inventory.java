package com.belritix.smartmansions.inapppurchase;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the account owns, by SKU, as the last inventory query found them.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /** Returns the purchase of sku, or null when it is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    @Override
    public String toString() {
        return "Inventory: owned " + mPurchaseMap.keySet();
    }
}
