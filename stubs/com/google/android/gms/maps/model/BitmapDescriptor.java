// Stand-in for Google Play services maps' BitmapDescriptor: names the image of a marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final String mPath;

    BitmapDescriptor(String path) {
        mPath = path;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{" + mPath + "}";
    }
}
