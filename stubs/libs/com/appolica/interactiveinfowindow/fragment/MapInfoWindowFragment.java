/*
 * Stand-in for the interactive-info-window library's MapInfoWindowFragment: a support-library
 * fragment whose view holds a plain map view with a GoogleMap stand-in and, over it, the container
 * the InfoWindowManager puts window fragments in (through this fragment's child FragmentManager).
 * getMapAsync calls back onMapReady on the main thread once the view exists.
 */
package com.appolica.interactiveinfowindow.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appolica.interactiveinfowindow.InfoWindowManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.List;

public class MapInfoWindowFragment extends Fragment {

    private static final String WINDOW_CONTAINER_ID = "window_container_id";

    private int windowContainerId = View.generateViewId();
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private InfoWindowManager infoWindowManager;
    private GoogleMap map;

    /**
     * A window fragment restored with this fragment needs the container id it was shown in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            windowContainerId = savedInstanceState.getInt(WINDOW_CONTAINER_ID, windowContainerId);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(WINDOW_CONTAINER_ID, windowContainerId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        root.addView(mapView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout windowContainer = new FrameLayout(inflater.getContext());
        windowContainer.setId(windowContainerId);
        root.addView(windowContainer,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        map = new GoogleMap(mapView);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : pendingCallbacks) {
            deliver(callback);
        }
        pendingCallbacks.clear();
    }

    @Override
    public void onDestroyView() {
        map = null;
        super.onDestroyView();
    }

    public InfoWindowManager infoWindowManager() {
        if (infoWindowManager == null) {
            infoWindowManager = new InfoWindowManager(getChildFragmentManager(), windowContainerId);
        }
        return infoWindowManager;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            pendingCallbacks.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        final GoogleMap readyMap = map;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(readyMap);
            }
        });
    }
}
