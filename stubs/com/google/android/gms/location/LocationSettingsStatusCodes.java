// Stand-in for Google Play services' LocationSettingsStatusCodes: status codes of a settings check.
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {

    /** The settings can be fixed by the user on the screen the failure names. */
    public static final int RESOLUTION_REQUIRED = 6;

    /** The settings are wrong and cannot be fixed from the app. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
