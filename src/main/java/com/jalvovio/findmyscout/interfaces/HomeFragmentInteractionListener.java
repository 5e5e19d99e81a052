/*
 * Callbacks a host implements so the home screen can open the history, live-tracking or sound
 * screens with bundled arguments.
 */
package com.jalvovio.findmyscout.interfaces;

import android.os.Bundle;

public interface HomeFragmentInteractionListener {
    void loadScoutHistoryFragment(Bundle arguments);
    void loadLiveTrackingFragment(Bundle arguments);
    void loadNotificationSoundsFragment(Bundle arguments);
    void displayScoutDetailCancel(String notificationSound);
}
