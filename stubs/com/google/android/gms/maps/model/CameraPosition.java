// Stand-in for Google Play services maps' CameraPosition: where the map camera looks from.
package com.google.android.gms.maps.model;

/**
 * Holds a target, zoom, tilt and bearing, set directly or by a builder; this stub accepts a null
 * target, which the library rejects.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    /**
     * A builder that starts from the given position.
     */
    public static Builder builder(CameraPosition camera) {
        return new Builder().target(camera.target).zoom(camera.zoom).tilt(camera.tilt).bearing(camera.bearing);
    }

    public static final class Builder {

        private LatLng mTarget;
        private float mZoom;
        private float mTilt;
        private float mBearing;

        public Builder target(LatLng target) {
            mTarget = target;
            return this;
        }

        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        public Builder tilt(float tilt) {
            mTilt = tilt;
            return this;
        }

        public Builder bearing(float bearing) {
            mBearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(mTarget, mZoom, mTilt, mBearing);
        }
    }
}
