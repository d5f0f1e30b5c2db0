// Stand-in for the EvroBex SDK's POA entry point; starts nothing here.
package com.evrobex;

import android.content.Context;
import android.util.Log;

/**
 * The POA side of the SDK needs the EvroBex wallet app, which no host here has.
 * The application calls {@link #startPOA} before its own onCreate(), so it only logs.
 */
public class util {
    private static final String TAG = "EvroBexPOA";

    public static void startPOA(Context application, Context context) {
        Log.d(TAG, "startPOA: no EvroBex wallet on this device, POA not started");
    }
}
