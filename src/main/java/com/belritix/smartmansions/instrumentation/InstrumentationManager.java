package com.belritix.smartmansions.instrumentation;

import android.app.Application;

import com.belritix.smartmansions.utils.FileLog;

/**
 * Sends screen views and events to the analytics back end. Until a back end is configured and
 * initialised (only when a tracker id is set), every call does nothing and reports false.
 */
public class InstrumentationManager {
    private static final String TAG = "InstrumentationManager";
    private static final String CATEGORY_IN_APP_PURCHASE = "In-App Purchase";
    private static final String LABEL_BUTTON_CLICK = "Button Click";
    private GoogleAnalyticsImplementation mAnalytics;
    // Set on the loading thread, read on the main thread.
    private volatile GoogleAnalyticsImplementation mTracker;

    public InstrumentationManager(Application app) {
        FileLog.d(TAG, "Instrumentation created for " + app.getPackageName());
    }

    public void configure(GoogleAnalyticsImplementation impl) {
        mAnalytics = impl;
    }

    public void initialise(GoogleAnalyticsConfiguration config, Application app) {
        if (mAnalytics != null) {
            mAnalytics.initialise(config);
            mTracker = mAnalytics;
        }
    }

    public void visitScreen(String screenName) {
        GoogleAnalyticsImplementation tracker = mTracker;
        if (tracker == null) {
            FileLog.d(TAG, "Not configured, screen view not sent: " + screenName);
            return;
        }
        tracker.sendScreenView(screenName);
    }

    public boolean event(String category, String action) {
        return sendEvent(category, action, null);
    }

    public boolean buttonClick(String category, String action) {
        return sendEvent(category, action, LABEL_BUTTON_CLICK);
    }

    public void inAppPurchaseEvent(String action, String label) {
        sendEvent(CATEGORY_IN_APP_PURCHASE, action, label);
    }

    private boolean sendEvent(String category, String action, String label) {
        GoogleAnalyticsImplementation tracker = mTracker;
        if (tracker == null) {
            FileLog.d(TAG, "Not configured, event not sent: " + category + " / " + action);
            return false;
        }
        tracker.sendEvent(category, action, label);
        return true;
    }
}
