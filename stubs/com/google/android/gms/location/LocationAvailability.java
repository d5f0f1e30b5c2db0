// Stand-in for Google Play services' LocationAvailability: whether locations can currently be had.
package com.google.android.gms.location;

public final class LocationAvailability {

    LocationAvailability() {
    }
}
