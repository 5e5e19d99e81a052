/*
 * Stand-in for the interactive-info-window library's InfoWindowManager: shows one InfoWindow at a
 * time by adding its fragment to the window container over the map, and hides it by removing the
 * fragment. Showing another window hides the one shown; the listener hears each step.
 */
package com.appolica.interactiveinfowindow;

import android.support.v4.app.FragmentManager;

public class InfoWindowManager {

    public interface WindowShowListener {
        void onWindowShowStarted(InfoWindow infoWindow);

        void onWindowShown(InfoWindow infoWindow);

        void onWindowHideStarted(InfoWindow infoWindow);

        void onWindowHidden(InfoWindow infoWindow);
    }

    private final FragmentManager fragmentManager;
    private final int containerId;
    private WindowShowListener windowShowListener;
    private InfoWindow currentWindow;

    /**
     * Windows go into the view with id containerId, through fragmentManager.
     */
    public InfoWindowManager(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void setWindowShowListener(WindowShowListener windowShowListener) {
        this.windowShowListener = windowShowListener;
    }

    public void show(InfoWindow infoWindow) {
        if (infoWindow == currentWindow) return;
        if (currentWindow != null) hide(currentWindow);
        if (windowShowListener != null) windowShowListener.onWindowShowStarted(infoWindow);
        fragmentManager.beginTransaction()
                .add(containerId, infoWindow.getWindowFragment())
                .commit();
        currentWindow = infoWindow;
        if (windowShowListener != null) windowShowListener.onWindowShown(infoWindow);
    }

    /** Does nothing unless the window is the one shown. */
    public void hide(InfoWindow infoWindow) {
        if (infoWindow == null || infoWindow != currentWindow) return;
        if (windowShowListener != null) windowShowListener.onWindowHideStarted(infoWindow);
        fragmentManager.beginTransaction()
                .remove(infoWindow.getWindowFragment())
                .commit();
        currentWindow = null;
        if (windowShowListener != null) windowShowListener.onWindowHidden(infoWindow);
    }

    public void toggle(InfoWindow infoWindow) {
        if (infoWindow != null && infoWindow == currentWindow) {
            hide(infoWindow);
        } else {
            show(infoWindow);
        }
    }
}
