package com.belritix.smartmansions.instrumentation;

import android.app.Application;

/**
 * The application and the tracker id the analytics hits are sent for.
 */
public class GoogleAnalyticsConfiguration {
    private Application mApp;
    private String mTrackerId;

    public GoogleAnalyticsConfiguration(Application app, String trackerId) {
        mApp = app;
        mTrackerId = trackerId;
    }

    public Application getApplication() {
        return mApp;
    }

    public String getTrackerId() {
        return mTrackerId;
    }
}
