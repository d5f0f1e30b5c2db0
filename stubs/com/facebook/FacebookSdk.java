// Stand-in for the Facebook SDK's FacebookSdk: SDK set-up, which the stand-in does not need.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
        // Nothing to set up: the login screen and the Graph answers come from the host.
    }
}
