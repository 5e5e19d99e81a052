/*
 * Stand-in for the Google Maps SDK's OnStreetViewPanoramaReadyCallback: told the panorama once
 * its view has been created.
 */
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
