package com.belritix.smartmansions.instrumentation;

import com.belritix.smartmansions.utils.FileLog;

/**
 * The analytics back end. No analytics service is linked into the app, so each hit is written
 * to the app log under the tracker id it belongs to.
 */
public class GoogleAnalyticsImplementation {
    private static final String TAG = "GoogleAnalytics";
    private String mTrackerId;

    void initialise(GoogleAnalyticsConfiguration config) {
        mTrackerId = config.getTrackerId();
        FileLog.i(TAG, "Tracker " + mTrackerId + " started for " + config.getApplication().getPackageName());
    }

    void sendScreenView(String screenName) {
        FileLog.i(TAG, "[" + mTrackerId + "] screen view: " + screenName);
    }

    void sendEvent(String category, String action, String label) {
        FileLog.i(TAG, "[" + mTrackerId + "] event: category=" + category + " action=" + action
                + " label=" + label);
    }
}
