// Stand-in for the EvroBex wallet's billing service client; answers unpaid (tests alone may set it to paid).
package com.evrobex.sdk.billing;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The billing side of the EvroBex SDK. Billing is supported, the account owns nothing, and the
 * purchase screen ({@link PurchaseActivity}) ends every purchase unpaid.
 *
 * The purchase screen returns its result in an Intent: {@link #RESPONSE_CODE} (int) and, when paid,
 * {@link #INAPP_PURCHASE_DATA}, a JSON object with "productId", "developerPayload" and
 * "purchaseToken". {@link #getPurchases} returns the owned purchases in the same JSON form.
 */
public class BillingClient {
    private static final String TAG = "EvroBexBilling";

    public static final String ACTION_PURCHASES_UPDATED = "com.evrobex.billing.PURCHASES_UPDATED";

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ERROR = 6;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String EXTRA_SKU = "SKU";
    static final String EXTRA_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";

    public static final String ITEM_TYPE_INAPP = "inapp";

    private static boolean sPaid = false;
    // Purchase data by SKU of what the account owns
    private static final Map<String, String> sOwned = new LinkedHashMap<>();

    private final Context mContext;

    public BillingClient(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Tests only: true makes every purchase end paid and the bought SKU owned; false (the default)
     * makes every purchase end unpaid and empties what the account owns. No main code calls it.
     */
    public static synchronized void setPaidForTests(boolean paid) {
        sPaid = paid;
        if (!paid)
            sOwned.clear();
    }

    public int isBillingSupported(String itemType) {
        return ITEM_TYPE_INAPP.equals(itemType) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    public List<String> getPurchases(String itemType) {
        synchronized (BillingClient.class) {
            return ITEM_TYPE_INAPP.equals(itemType) ? new ArrayList<>(sOwned.values()) : new ArrayList<String>();
        }
    }

    /** The Intent that opens the purchase screen for sku; start it for a result. */
    public Intent getBuyIntent(String sku, String developerPayload) {
        return new Intent(mContext, PurchaseActivity.class)
                .putExtra(EXTRA_SKU, sku)
                .putExtra(EXTRA_DEVELOPER_PAYLOAD, developerPayload);
    }

    /** Charges the account for sku: the purchase data when paid, else null. */
    static synchronized String charge(String sku, String developerPayload) {
        if (!sPaid) {
            Log.d(TAG, "Purchase of " + sku + " not paid");
            return null;
        }
        String data = "{\"productId\":" + JSONObject.quote(sku)
                + ",\"developerPayload\":" + JSONObject.quote(developerPayload)
                + ",\"purchaseToken\":" + JSONObject.quote("token." + sku + "." + System.currentTimeMillis()) + "}";
        sOwned.put(sku, data);
        return data;
    }
}
