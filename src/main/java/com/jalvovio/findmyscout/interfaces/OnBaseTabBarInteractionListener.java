/*
 * Services a host gives its fragments: generic routing through onFragmentInteraction, a shared
 * loader, refresh triggers for the scout, zone and alert lists, the last known location, and
 * push-to-locate progress.
 */
package com.jalvovio.findmyscout.interfaces;

import android.location.Location;
import android.os.Bundle;

import java.util.HashMap;

public interface OnBaseTabBarInteractionListener {
    /**
     * Routes a request by fragment class name and method name, passing the arguments in the
     * bundle.
     */
    void onFragmentInteraction(String fragmentClassName, String method, Bundle arguments);
    boolean isLoaderVisible();
    void showLoader();
    void hideLoader();
    void fetchScouts();
    void refreshZonesList();
    void viewZonesFromSettings();
    void refreshZoneDetailList();
    void refreshAlertsList();
    void viewScoutsFromSettings();
    void refreshScoutList();
    void refreshScoutDetailList();
    Location getLastLocation();
    void showPushToLocateLoader();
    void hidePushToLocateLoader();
    /**
     * Keys are scout ids, values are their status strings.
     */
    void updatePushToLocateStatus(HashMap<Integer, String> scoutStatusMap);
}
