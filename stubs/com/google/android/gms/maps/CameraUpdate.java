// Stand-in for Google Play services maps' CameraUpdate: a camera move, to a position or to fit a bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private static final double MAX_ZOOM = 21;

    private final CameraPosition mPosition;
    private final LatLngBounds mBounds;
    private final int mWidth;
    private final int mHeight;
    private final int mPadding;

    CameraUpdate(CameraPosition position) {
        this(position, null, 0, 0, 0);
    }

    CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
        this(null, bounds, width, height, padding);
    }

    private CameraUpdate(CameraPosition position, LatLngBounds bounds, int width, int height, int padding) {
        mPosition = position;
        mBounds = bounds;
        mWidth = width;
        mHeight = height;
        mPadding = padding;
    }

    /**
     * The camera after this update. A bounds update without a size of its own fits the bounds in
     * the map's size (pixels); it looks straight down with north up.
     */
    CameraPosition apply(int mapWidth, int mapHeight, float density) {
        if (mPosition != null) {
            return mPosition;
        }
        int width = mWidth > 0 ? mWidth : mapWidth;
        int height = mHeight > 0 ? mHeight : mapHeight;
        double north = mercatorY(mBounds.northeast.latitude);
        double south = mercatorY(mBounds.southwest.latitude);
        LatLng center = new LatLng(Math.toDegrees(Math.atan(Math.sinh((north + south) / 2))),
                (mBounds.southwest.longitude + mBounds.northeast.longitude) / 2);
        // At zoom z the world is 256 * 2^z dp across; take the largest zoom at which the bounds
        // fit inside the map less its padding.
        double worldAtZoom0 = 256 * density;
        double zoomX = log2(Math.max(1, width - 2 * mPadding) / worldAtZoom0
                / ((mBounds.northeast.longitude - mBounds.southwest.longitude) / 360));
        double zoomY = log2(Math.max(1, height - 2 * mPadding) / worldAtZoom0
                / ((north - south) / (2 * Math.PI)));
        float zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        return new CameraPosition(center, zoom, 0, 0);
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
