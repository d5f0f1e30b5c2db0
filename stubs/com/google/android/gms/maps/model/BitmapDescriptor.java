// Stand-in for Google Play services maps' BitmapDescriptor: the image of a marker icon, which the stand-in map does not draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
