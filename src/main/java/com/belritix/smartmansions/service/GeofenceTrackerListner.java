/*
 * Callbacks for a new Location and for reaching a geofence or cross point by int position.
 */
package com.belritix.smartmansions.service;

import android.location.Location;

public interface GeofenceTrackerListner {

    void onLocationChanged(Location location);

    void onGeofenceReached(int position);

    void onCrossPointReached(int position);
}
