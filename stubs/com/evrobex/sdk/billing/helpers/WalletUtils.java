// Stand-in for the EvroBex SDK's wallet helper; the stand-in needs no context.
package com.evrobex.sdk.billing.helpers;

import android.content.Context;

public class WalletUtils {
    public static void setContext(Context context) {
    }
}
