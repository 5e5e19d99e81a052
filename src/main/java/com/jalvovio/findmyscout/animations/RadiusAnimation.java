/*
 * Animates a map ground overlay as an expanding, fading ring: each frame sets its size and
 * transparency from the animation's interpolated time, so the overlay tracks whatever duration and
 * interpolator the caller sets.
 */
package com.jalvovio.findmyscout.animations;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.google.android.gms.maps.model.GroundOverlay;

public class RadiusAnimation extends Animation {

    private GroundOverlay groundOverlay;

    public RadiusAnimation(GroundOverlay groundOverlay) {
        this.groundOverlay = groundOverlay;
    }


    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Interpolated time runs from 0 to 1. At 0.5 the width is 50 (the Maps API takes metres)
        // and the transparency is 0.5, so the overlay ends at 100 wide and fully transparent.
        groundOverlay.setDimensions(100 * interpolatedTime);
        groundOverlay.setTransparency(interpolatedTime);
    }

}
