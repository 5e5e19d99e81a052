/*
 * Host actions a scout detail screen can trigger.
 */
package com.jalvovio.findmyscout.interfaces;

public interface ScoutDetailFragmentInteractionListener {
    void showLoader();
    void checkIfDirty();
    void startCamera();
    void showZoneAddAlert();
}
