/*
 * Stand-in for the Google Maps SDK's StreetViewPanoramaOptions: the settings a street view
 * panorama starts with. Only the starting camera has an effect here.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

public final class StreetViewPanoramaOptions {

    /**
     * Unlike the SDK, these four switches are only stored; no panorama in this stub reads them.
     */
    boolean panningGesturesEnabled = true;
    boolean userNavigationEnabled = true;
    boolean zoomGesturesEnabled = true;
    boolean streetNamesEnabled = true;
    StreetViewPanoramaCamera panoramaCamera;

    public StreetViewPanoramaOptions panningGesturesEnabled(boolean enabled) {
        this.panningGesturesEnabled = enabled;
        return this;
    }

    public StreetViewPanoramaOptions userNavigationEnabled(boolean enabled) {
        this.userNavigationEnabled = enabled;
        return this;
    }

    public StreetViewPanoramaOptions zoomGesturesEnabled(boolean enabled) {
        this.zoomGesturesEnabled = enabled;
        return this;
    }

    public StreetViewPanoramaOptions streetNamesEnabled(boolean enabled) {
        this.streetNamesEnabled = enabled;
        return this;
    }

    public StreetViewPanoramaOptions panoramaCamera(StreetViewPanoramaCamera camera) {
        this.panoramaCamera = camera;
        return this;
    }
}
