/*
 * Stand-in for the Google Maps SDK's StreetViewPanorama: no imagery is shown; it keeps the
 * position it was sent to and its camera. getPosition() reads the position back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

public class StreetViewPanorama {

    private LatLng position;
    private StreetViewPanoramaCamera camera;

    StreetViewPanorama(StreetViewPanoramaCamera camera) {
        this.camera = camera;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public StreetViewPanoramaCamera getPanoramaCamera() {
        return camera;
    }

    /** There is no animation: the camera is set at once. */
    public void animateTo(StreetViewPanoramaCamera camera, long duration) {
        this.camera = camera;
    }
}
