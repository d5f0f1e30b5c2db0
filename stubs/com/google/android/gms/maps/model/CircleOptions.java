// Stand-in for Google Play services maps' CircleOptions: the stand-in draws no circles, so it keeps none of their looks.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    public CircleOptions center(LatLng center) {
        return this;
    }

    /**
     * @param radius in metres
     */
    public CircleOptions radius(double radius) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }
}
