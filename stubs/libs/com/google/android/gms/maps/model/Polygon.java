/*
 * Stand-in for the Google Maps SDK's Polygon: a closed shape on a map, kept as its outline points.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final List<LatLng> points;

    public Polygon(PolygonOptions options) {
        this.points = options.getPoints();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
