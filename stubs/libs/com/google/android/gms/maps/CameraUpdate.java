/*
 * Stand-in for the Google Maps SDK's CameraUpdate: a camera change, worked out from the current
 * camera and the map view's size when the map applies it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition current, int width, int height);
    }

    final Move move;
    /** True when the change needs the map view's size, so it waits for the view's layout. */
    final boolean needsViewSize;

    CameraUpdate(boolean needsViewSize, Move move) {
        this.needsViewSize = needsViewSize;
        this.move = move;
    }
}
