package com.belritix.smartmansions.inapppurchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belritix.smartmansions.utils.FileLog;

/**
 * Hands the billing service's "purchases updated" broadcast
 * (com.evrobex.billing.PURCHASES_UPDATED) to its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "IabBroadcastReceiver";

    /** Told when the purchases of the account have changed. */
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FileLog.d(TAG, "onReceive " + intent.getAction());
        if (mListener != null)
            mListener.receivedBroadcast();
    }
}
