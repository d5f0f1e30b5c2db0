// Stand-in for Google Play services maps' MarkerOptions: the title and snippet a marker is built with.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    String mTitle;
    String mSnippet;

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
