// Stand-in for Google Play services maps' Circle: a circle on the map.
package com.google.android.gms.maps.model;

public final class Circle {
}
