// Stand-in for Google Play services' LocationSettingsResponse: the answer of a settings check that passed.
package com.google.android.gms.location;

/**
 * The stand-in's settings check passes only when the GPS provider is on; there is nothing more
 * to report.
 */
public final class LocationSettingsResponse {

    LocationSettingsResponse() {
    }

    @Override
    public String toString() {
        return "LocationSettingsResponse{gps=on}";
    }
}
