package com.belritix.smartmansions.maputils;

import com.google.android.gms.location.Geofence;

/**
 * A circular geofence around one tour stop, identified by its request id.
 */
public class StopGeofence {

    private final String mRequestId;
    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;

    public StopGeofence(String requestId, double latitude, double longitude, float radius) {
        mRequestId = requestId;
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
    }

    /**
     * Builds the Play services geofence: it never expires and reports entering and leaving the
     * stop.
     */
    public Geofence geofence() {
        return new Geofence.Builder()
                .setRequestId(mRequestId)
                .setCircularRegion(mLatitude, mLongitude, mRadius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }
}
