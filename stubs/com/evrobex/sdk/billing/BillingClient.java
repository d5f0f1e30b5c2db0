// Stand-in for the EvroBex wallet's billing service client; answers unpaid.
package com.evrobex.sdk.billing;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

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

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ERROR = 6;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String EXTRA_SKU = "SKU";
    static final String EXTRA_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";

    public static final String ITEM_TYPE_INAPP = "inapp";

    private final Context mContext;

    public BillingClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public int isBillingSupported(String itemType) {
        return ITEM_TYPE_INAPP.equals(itemType) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /** The account owns nothing. */
    public List<String> getPurchases(String itemType) {
        return new ArrayList<>();
    }

    /** The Intent that opens the purchase screen for sku; start it for a result. */
    public Intent getBuyIntent(String sku, String developerPayload) {
        return new Intent(mContext, PurchaseActivity.class)
                .putExtra(EXTRA_SKU, sku)
                .putExtra(EXTRA_DEVELOPER_PAYLOAD, developerPayload);
    }

    /** Charges the account for sku: the purchase data when paid, else null. Nothing is paid. */
    static String charge(String sku, String developerPayload) {
        Log.d(TAG, "Purchase of " + sku + " not paid");
        return null;
    }
}
