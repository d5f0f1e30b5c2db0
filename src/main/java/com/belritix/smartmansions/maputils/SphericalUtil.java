package com.belritix.smartmansions.maputils;

import com.google.android.gms.maps.model.LatLng;

/**
 * Distances on the earth's surface, taken as a sphere.
 */
public class SphericalUtil {

    /**
     * Mean earth radius in metres.
     */
    static final double EARTH_RADIUS = 6371009;

    /**
     * Returns the great-circle distance between two points in metres (haversine formula).
     */
    public static double computeDistanceBetween(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double sinHalfLat = Math.sin((lat2 - lat1) / 2);
        double sinHalfLng = Math.sin(Math.toRadians(to.longitude - from.longitude) / 2);
        double h = sinHalfLat * sinHalfLat + Math.cos(lat1) * Math.cos(lat2) * sinHalfLng * sinHalfLng;
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
