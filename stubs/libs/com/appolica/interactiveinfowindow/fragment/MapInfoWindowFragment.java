/*
 * Stand-in for the interactive-info-window library's MapInfoWindowFragment: the map fragment
 * stand-in's map view with, over it, the container the InfoWindowManager puts window fragments in
 * (through this fragment's child FragmentManager).
 */
package com.appolica.interactiveinfowindow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appolica.interactiveinfowindow.InfoWindowManager;
import com.google.android.gms.maps.SupportMapFragment;

public class MapInfoWindowFragment extends SupportMapFragment {

    private static final String WINDOW_CONTAINER_ID = "window_container_id";

    private int windowContainerId = View.generateViewId();
    private InfoWindowManager infoWindowManager;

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
        root.addView(super.onCreateView(inflater, container, savedInstanceState),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout windowContainer = new FrameLayout(inflater.getContext());
        windowContainer.setId(windowContainerId);
        root.addView(windowContainer,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return root;
    }

    public InfoWindowManager infoWindowManager() {
        if (infoWindowManager == null) {
            infoWindowManager = new InfoWindowManager(getChildFragmentManager(), windowContainerId);
        }
        return infoWindowManager;
    }
}
