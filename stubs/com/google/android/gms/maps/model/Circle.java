// Stand-in for Google Play services maps' Circle: a circle on the map, returning what it was built with.
package com.google.android.gms.maps.model;

public final class Circle {

    private final CircleOptions mOptions;

    public Circle(CircleOptions options) {
        mOptions = options;
    }

    public LatLng getCenter() {
        return mOptions.mCenter;
    }

    public double getRadius() {
        return mOptions.mRadius;
    }
}
