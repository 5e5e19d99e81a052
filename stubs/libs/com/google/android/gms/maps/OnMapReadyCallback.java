/*
 * Stand-in for the Google Maps SDK's OnMapReadyCallback: told the map once the map view exists.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
