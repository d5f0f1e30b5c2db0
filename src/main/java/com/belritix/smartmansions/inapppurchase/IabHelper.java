package com.belritix.smartmansions.inapppurchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.belritix.smartmansions.utils.FileLog;
import com.evrobex.sdk.billing.BillingClient;

import org.json.JSONException;

import java.util.List;

/**
 * Runs in-app billing through the EvroBex billing SDK: setup, inventory query and purchase flow.
 *
 * Setup and the inventory query run in the background; the purchase flow opens the SDK's purchase
 * screen, whose result the activity passes to {@link #handleActivityResult}. Every listener is
 * called on the main thread, with success or failure. Only one inventory query or purchase flow
 * runs at a time; starting another throws {@link IabAsyncInProgressException}.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = BillingClient.RESULT_OK;
    // Errors found by the helper itself
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public static final String ITEM_TYPE_INAPP = BillingClient.ITEM_TYPE_INAPP;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BillingClient mBillingClient;
    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";

    // The purchase flow waiting for its activity result
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * @param base64PublicKey the app's licence key. The EvroBex purchase data carries no signature,
     *                        so nothing here checks with it.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Connects to the billing service; listener learns whether in-app billing can be used. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");
        logDebug("Starting in-app billing setup.");
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            public void run() {
                BillingClient client = new BillingClient(mContext);
                int response = client.isBillingSupported(ITEM_TYPE_INAPP);
                final IabResult result;
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    mBillingClient = client;
                    result = new IabResult(response, "Setup successful.");
                } else {
                    result = new IabResult(response, "In-app billing is not supported.");
                }
                mMainHandler.post(new Runnable() {
                    public void run() {
                        mSetupDone = result.isSuccess();
                        logDebug("Setup finished: " + result);
                        listener.onIabSetupFinished(result);
                    }
                });
            }
        });
    }

    /** Reads what the account owns; listener gets the result and the inventory. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    List<String> purchases = mBillingClient.getPurchases(ITEM_TYPE_INAPP);
                    for (String data : purchases)
                        inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data));
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing purchase data: " + e.getMessage());
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        flagEndAsync();
                        logDebug("Inventory query finished: " + finalResult);
                        listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        });
    }

    /**
     * Opens the billing SDK's purchase screen for sku. The activity must pass its result for
     * requestCode to {@link #handleActivityResult}, which then calls listener.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        logDebug("Constructing buy intent for " + sku);
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        act.startActivityForResult(mBillingClient.getBuyIntent(sku, extraData), requestCode);
    }

    /**
     * Takes the purchase screen's result. Returns false when requestCode is not that of the
     * purchase flow in progress; otherwise tells the purchase listener and returns true.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        int response = data != null ? data.getIntExtra(BillingClient.RESPONSE_CODE, BillingClient.RESULT_ERROR)
                : BillingClient.RESULT_ERROR;
        String purchaseData = data != null ? data.getStringExtra(BillingClient.INAPP_PURCHASE_DATA) : null;
        logDebug("Purchase result code " + resultCode + ", response " + response + ", data " + purchaseData);

        IabResult result;
        Purchase purchase = null;
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
            try {
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase not completed (response " + response + ").");
        } else {
            result = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE,
                    "Purchase failed (result code " + resultCode + ").");
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            FileLog.e(TAG, "Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress)
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    private void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    private void logDebug(String msg) {
        if (mDebugLog) FileLog.d(TAG, msg);
    }
}
