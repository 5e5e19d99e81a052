/*
 * Stand-in for the Google Maps SDK's Projection: converts between screen pixels of the map view
 * and LatLng for one camera (target, zoom) and view size, in Web Mercator with 256-pixel tiles:
 * at zoom z the whole world is 256 * 2^z pixels wide and the camera target is the view's centre.
 * Bearing and tilt are not applied.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    static final double TILE_SIZE = 256.0;
    /** The latitude at which the Mercator world is square. */
    static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = scale(camera.zoom);
        double x = worldX(camera.target.longitude) + (point.x - width / 2.0) / scale;
        double y = worldY(camera.target.latitude) + (point.y - height / 2.0) / scale;
        return new LatLng(latitudeOf(y), x * 360.0 - 180.0);
    }

    public Point toScreenLocation(LatLng location) {
        double scale = scale(camera.zoom);
        double dx = worldX(location.longitude) - worldX(camera.target.longitude);
        // the copy of the world nearest the camera
        dx -= Math.floor(dx + 0.5);
        double dy = worldY(location.latitude) - worldY(camera.target.latitude);
        return new Point((int) Math.round(width / 2.0 + dx * scale),
                (int) Math.round(height / 2.0 + dy * scale));
    }

    /** Pixels across the whole world at this zoom. */
    static double scale(float zoom) {
        return TILE_SIZE * Math.pow(2.0, zoom);
    }

    /** Longitude to a fraction of the world's width, 0 at -180. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to a fraction of the world's height, 0 at the top. */
    static double worldY(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    static double latitudeOf(double worldY) {
        double y = Math.max(0.0, Math.min(1.0, worldY));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y))));
    }
}
