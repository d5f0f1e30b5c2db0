package com.belritix.smartmansions.data;

/**
 * A cross point of a tour: a place on the map, with its marker, where the tour moves from one
 * set of stops to another. All values are kept as read from the tour database.
 */
public class TCrossPoint {
    // Cross point lattitude.
    private String mLattitude = null;

    // Cross point longitude.
    private String mLongitude = null;

    // Path of the marker image.
    private String mMarkerPath = null;

    // Marker radius in metres.
    private String mMarkerRadius = null;

    // Set the tour comes from.
    private String mFromSet = null;

    // Set the tour goes to.
    private String mToSet = null;

    public String getLattitude() {
        return mLattitude;
    }

    public void setLattitude(String mLattitude) {
        this.mLattitude = mLattitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String mLongitude) {
        this.mLongitude = mLongitude;
    }

    public String getMarkerPath() {
        return mMarkerPath;
    }

    public void setMarkerPath(String mMarkerPath) {
        this.mMarkerPath = mMarkerPath;
    }

    public String getMarkerRadius() {
        return mMarkerRadius;
    }

    public void setMarkerRadius(String mMarkerRadius) {
        this.mMarkerRadius = mMarkerRadius;
    }

    public void setFromSet(String mFromSet) {
        this.mFromSet = mFromSet;
    }

    public String getToSet() {
        return mToSet;
    }

    public void setToSet(String mToSet) {
        this.mToSet = mToSet;
    }
}
