/*
 * Stand-in for the Google Maps SDK's GroundOverlay: an image laid on the ground, kept as its width
 * in metres and its transparency (0 opaque .. 1 invisible).
 */
package com.google.android.gms.maps.model;

public final class GroundOverlay {

    private float width;
    private float transparency;

    public void setDimensions(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    public float getTransparency() {
        return transparency;
    }
}
