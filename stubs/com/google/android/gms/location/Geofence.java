// Stand-in for Google Play services' Geofence: a circular area whose entering and leaving is reported.
package com.google.android.gms.location;

public interface Geofence {

    long NEVER_EXPIRE = -1L;

    int GEOFENCE_TRANSITION_ENTER = 1;

    int GEOFENCE_TRANSITION_EXIT = 2;

    String getRequestId();

    final class Builder {

        private String mRequestId;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;
        private long mExpirationDuration;
        private int mTransitionTypes;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radiusMeters) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radiusMeters;
            return this;
        }

        /**
         * @param durationMillis time after which the geofence is dropped, or {@link #NEVER_EXPIRE}
         */
        public Builder setExpirationDuration(long durationMillis) {
            mExpirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            // Play services throws when the request id, region, transition types or expiration
            // duration was not set; this stub builds from whatever was set, with zero for the
            // rest.
            return new CircularGeofence(mRequestId, mLatitude, mLongitude, mRadius, mExpirationDuration,
                    mTransitionTypes);
        }
    }
}
