// Stand-in for Google Play services maps' BitmapDescriptorFactory: makes marker icons.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * An icon from the image file at the given absolute path.
     */
    public static BitmapDescriptor fromPath(String absolutePath) {
        return new BitmapDescriptor();
    }
}
