// Stand-in for the EvroBex wallet's purchase screen; every purchase ends unpaid.
package com.evrobex.sdk.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started for a result with {@link BillingClient#getBuyIntent}. It finishes at once with
 * RESULT_OK and the purchase data when the purchase is paid, else with RESULT_CANCELED and
 * {@link BillingClient#RESULT_USER_CANCELED}.
 */
public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sku = getIntent().getStringExtra(BillingClient.EXTRA_SKU);
        String payload = getIntent().getStringExtra(BillingClient.EXTRA_DEVELOPER_PAYLOAD);
        Intent result = new Intent();
        String data = BillingClient.charge(sku, payload);
        if (data != null) {
            result.putExtra(BillingClient.RESPONSE_CODE, BillingClient.RESULT_OK);
            result.putExtra(BillingClient.INAPP_PURCHASE_DATA, data);
            setResult(RESULT_OK, result);
        } else {
            result.putExtra(BillingClient.RESPONSE_CODE, BillingClient.RESULT_USER_CANCELED);
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }
}
