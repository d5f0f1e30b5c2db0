// Stand-in for Google Play services' geofence implementation: a circle with the state the GeofencingApi watches.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.os.SystemClock;

class CircularGeofence implements Geofence {

    private final String mRequestId;
    final double mLatitude;
    final double mLongitude;
    final float mRadius;
    /** elapsedRealtime after which the geofence is dropped, or -1 for never. */
    final long mExpiresAt;
    final int mTransitionTypes;

    /** Set while the geofence is registered. */
    PendingIntent mPendingIntent;
    int mInitialTrigger;
    /** Whether the device was inside at the last fix; null before the first fix. */
    Boolean mInside;

    CircularGeofence(String requestId, double latitude, double longitude, float radius,
            long expirationDuration, int transitionTypes) {
        mRequestId = requestId;
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mExpiresAt = expirationDuration == NEVER_EXPIRE ? -1 : SystemClock.elapsedRealtime() + expirationDuration;
        mTransitionTypes = transitionTypes;
    }

    @Override
    public String getRequestId() {
        return mRequestId;
    }
}
