/*
 * Stand-in for the Google Maps SDK's CameraUpdateFactory: makes the camera changes the map
 * applies. newLatLngBounds fits the bounds, less the padding on each side, into the map view.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(false, (current, width, height) -> cameraPosition);
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(false, (current, width, height) ->
                new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(false, (current, width, height) ->
                new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(true, (current, width, height) -> {
            double west = Projection.worldX(bounds.southwest.longitude);
            double east = Projection.worldX(bounds.northeast.longitude);
            if (east < west) east += 1.0; // the bounds cross the 180th meridian
            double top = Projection.worldY(bounds.northeast.latitude);
            double bottom = Projection.worldY(bounds.southwest.latitude);
            double availableWidth = Math.max(1, width - 2 * padding);
            double availableHeight = Math.max(1, height - 2 * padding);
            // pixels per world that fit both spans; a zero span gives infinity, the map's
            // largest zoom
            double scale = Math.min(availableWidth / (east - west),
                    availableHeight / (bottom - top));
            float zoom = (float) (Math.log(scale / Projection.TILE_SIZE) / Math.log(2.0));
            LatLng target = new LatLng(Projection.latitudeOf((top + bottom) / 2.0),
                    (west + east) / 2.0 * 360.0 - 180.0);
            return new CameraPosition(target, zoom, 0, 0);
        });
    }
}
