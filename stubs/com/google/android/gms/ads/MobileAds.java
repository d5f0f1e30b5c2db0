// Stand-in for Google Mobile Ads' MobileAds: the ads SDK entry point; the stand-in has no ad server to start.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        // Nothing to start: the stand-in banners load no ads.
    }
}
