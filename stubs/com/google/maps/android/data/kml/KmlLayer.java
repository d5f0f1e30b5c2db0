// Stand-in for android-maps-utils' KmlLayer: reads a KML file and puts its points and lines on a GoogleMap.
package com.google.maps.android.data.kml;

import android.content.Context;
import android.util.Xml;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Each Placemark's Point becomes a marker titled with the Placemark's name, and each LineString
 * a polyline. Styles are not read.
 */
public class KmlLayer {

    private final GoogleMap mMap;
    private final List<MarkerOptions> mPoints = new ArrayList<>();
    private final List<PolylineOptions> mLines = new ArrayList<>();

    /**
     * Reads the whole KML stream; the map is not touched until {@link #addLayerToMap()}.
     */
    public KmlLayer(GoogleMap map, InputStream stream, Context context) throws XmlPullParserException, IOException {
        mMap = map;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, null);
        String name = null;
        String geometry = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "Placemark":
                    name = null;
                    break;
                case "name":
                    name = parser.nextText().trim();
                    break;
                // Polygon and LinearRing leave the geometry null, so their coordinates are
                // dropped, while the library draws polygons.
                case "Point":
                case "LineString":
                    geometry = parser.getName();
                    break;
                case "coordinates":
                    List<LatLng> points = parseCoordinates(parser.nextText());
                    if ("Point".equals(geometry) && !points.isEmpty()) {
                        // The title is the name read so far, so a name placed after the Point is
                        // lost here, while the library reads the whole Placemark before making its
                        // marker.
                        mPoints.add(new MarkerOptions().position(points.get(0)).title(name));
                    } else if ("LineString".equals(geometry)) {
                        mLines.add(new PolylineOptions().addAll(points));
                    }
                    geometry = null;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * KML coordinates are "longitude,latitude[,altitude]" tuples separated by white space.
     */
    private static List<LatLng> parseCoordinates(String text) {
        List<LatLng> points = new ArrayList<>();
        for (String tuple : text.trim().split("\\s+")) {
            if (tuple.isEmpty()) {
                continue;
            }
            String[] parts = tuple.split(",");
            points.add(new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
        }
        return points;
    }

    public void addLayerToMap() {
        for (MarkerOptions point : mPoints) {
            mMap.addMarker(point);
        }
        for (PolylineOptions line : mLines) {
            mMap.addPolyline(line);
        }
    }
}
