/*
 * Pairs a map Marker with the Bitmap used as its icon, so both can be kept and looked up together.
 */
package com.jalvovio.findmyscout.data_models;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.Marker;

public class ScoutMarker {
    private Marker marker;
    private Bitmap icon;

    public ScoutMarker(Marker marker, Bitmap icon) {
        this.marker = marker;
        this.icon = icon;
    }

    public Marker getMarker() {
        return marker;
    }

    public Bitmap getIcon() {
        return icon;
    }
}
