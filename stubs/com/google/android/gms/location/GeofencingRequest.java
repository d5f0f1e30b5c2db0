// Stand-in for Google Play services' GeofencingRequest: the geofences to register and the initial trigger.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {

    /** Reports entering at once when the device is already inside a geofence at registration. */
    public static final int INITIAL_TRIGGER_ENTER = 1;

    final List<Geofence> mGeofences;
    final int mInitialTrigger;

    private GeofencingRequest(List<Geofence> geofences, int initialTrigger) {
        mGeofences = geofences;
        mInitialTrigger = initialTrigger;
    }

    public static final class Builder {

        private final List<Geofence> mGeofences = new ArrayList<>();
        private int mInitialTrigger;

        public Builder setInitialTrigger(int initialTrigger) {
            mInitialTrigger = initialTrigger;
            return this;
        }

        public Builder addGeofences(List<Geofence> geofences) {
            mGeofences.addAll(geofences);
            return this;
        }

        public GeofencingRequest build() {
            return new GeofencingRequest(new ArrayList<>(mGeofences), mInitialTrigger);
        }
    }
}
