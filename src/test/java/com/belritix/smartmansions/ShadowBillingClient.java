package com.belritix.smartmansions;

import com.evrobex.sdk.billing.BillingClient;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test-side paid purchases: under {@code @Config(shadows = ShadowBillingClient.class,
 * instrumentedPackages = "com.evrobex.sdk.billing")}, {@link #setPaid(boolean)} makes the billing
 * stand-in's purchases end paid, and the account then owns what it was charged for.
 */
@Implements(BillingClient.class)
public class ShadowBillingClient {
    private static boolean sPaid;
    // Purchase data by SKU of what the account owns
    private static final Map<String, String> OWNED = new LinkedHashMap<>();

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /** Robolectric runs no resetter of a shadow given in @Config, so tests call this in @After. */
    public static void reset() {
        sPaid = false;
        OWNED.clear();
    }

    @Implementation
    protected List<String> getPurchases(String itemType) {
        return BillingClient.ITEM_TYPE_INAPP.equals(itemType) ? new ArrayList<>(OWNED.values()) : new ArrayList<String>();
    }

    @Implementation
    protected static String charge(String sku, String developerPayload) {
        if (!sPaid) {
            return null;
        }
        String data = "{\"productId\":" + JSONObject.quote(sku)
                + ",\"developerPayload\":" + JSONObject.quote(developerPayload)
                + ",\"purchaseToken\":" + JSONObject.quote("token." + sku + "." + System.currentTimeMillis()) + "}";
        OWNED.put(sku, data);
        return data;
    }
}
