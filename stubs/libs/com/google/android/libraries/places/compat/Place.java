/*
 * Stand-in for the Places SDK compatibility library's Place: a found place, its name and where
 * it is.
 */
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    private final String name;
    private final LatLng latLng;

    public Place(String name, LatLng latLng) {
        this.name = name;
        this.latLng = latLng;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
