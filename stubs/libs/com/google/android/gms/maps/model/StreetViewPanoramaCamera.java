/*
 * Stand-in for the Google Maps SDK's StreetViewPanoramaCamera: the view direction of a street view
 * panorama (zoom, tilt, and bearing in degrees clockwise from north, kept in [0, 360)).
 */
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaCamera {

    public final float zoom;
    public final float tilt;
    public final float bearing;

    public StreetViewPanoramaCamera(float zoom, float tilt, float bearing) {
        this.zoom = zoom;
        this.tilt = tilt;
        float b = bearing % 360.0f;
        this.bearing = b < 0 ? b + 360.0f : b;
    }

    @Override
    public String toString() {
        return "StreetViewPanoramaCamera{zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing
                + "}";
    }

    /**
     * Starts from an existing camera; build() makes a new one with what was changed.
     */
    public static final class Builder {

        private final float zoom;
        private final float tilt;
        private float bearing;

        public Builder(StreetViewPanoramaCamera previous) {
            this.zoom = previous.zoom;
            this.tilt = previous.tilt;
            this.bearing = previous.bearing;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public StreetViewPanoramaCamera build() {
            return new StreetViewPanoramaCamera(zoom, tilt, bearing);
        }
    }
}
