// Stand-in for Google Mobile Ads' AdView: a banner view that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Declared in layouts with only the usual android: attributes; it stays empty.
 */
public class AdView extends FrameLayout {

    private AdRequest mAdRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the request; there is no ad server, so no ad is shown.
     */
    public void loadAd(AdRequest adRequest) {
        mAdRequest = adRequest;
    }
}
