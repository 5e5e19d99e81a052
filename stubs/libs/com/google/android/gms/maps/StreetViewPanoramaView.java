/*
 * Stand-in for the Google Maps SDK's StreetViewPanoramaView: a plain FrameLayout. onCreate makes
 * its StreetViewPanorama stand-in (with the options' camera, or a level north-facing one), and
 * getStreetViewPanoramaAsync calls back on the main thread once it exists. The other lifecycle
 * calls have nothing to do here.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

import java.util.ArrayList;
import java.util.List;

public class StreetViewPanoramaView extends FrameLayout {

    private final StreetViewPanoramaOptions options;
    private final List<OnStreetViewPanoramaReadyCallback> pendingCallbacks = new ArrayList<>();
    private StreetViewPanorama panorama;

    public StreetViewPanoramaView(Context context, StreetViewPanoramaOptions options) {
        super(context);
        this.options = options;
    }

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        if (panorama == null) {
            pendingCallbacks.add(callback);
        } else {
            deliver(callback);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        StreetViewPanoramaCamera camera = options != null && options.panoramaCamera != null
                ? options.panoramaCamera : new StreetViewPanoramaCamera(0, 0, 0);
        panorama = new StreetViewPanorama(camera);
        for (OnStreetViewPanoramaReadyCallback callback : pendingCallbacks) {
            deliver(callback);
        }
        pendingCallbacks.clear();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    private void deliver(final OnStreetViewPanoramaReadyCallback callback) {
        final StreetViewPanorama readyPanorama = panorama;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStreetViewPanoramaReady(readyPanorama);
            }
        });
    }
}
