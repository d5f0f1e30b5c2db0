// Stand-in for Google Play services' LocationCallback: receives location updates.
package com.google.android.gms.location;

/**
 * Subclasses override what they need; the base class ignores both kinds of update.
 */
public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
