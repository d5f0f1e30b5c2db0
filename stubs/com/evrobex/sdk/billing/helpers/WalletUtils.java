// Stand-in for the EvroBex SDK's wallet helper that keeps the application context.
package com.evrobex.sdk.billing.helpers;

import android.content.Context;

public class WalletUtils {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }
}
