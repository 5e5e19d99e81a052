/*
 * Stand-in for the Google Maps SDK's PolygonOptions: the outline points, stroke and fill of a
 * closed shape.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolygonOptions {

    private final List<LatLng> points = new ArrayList<>();
    /**
     * Unlike the SDK, stroke and fill reach no Polygon here; the stub's Polygon keeps only points.
     */
    private int strokeColor = 0xff000000;
    private float strokeWidth = 10.0f;
    private int fillColor = 0x00000000;

    public PolygonOptions add(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
