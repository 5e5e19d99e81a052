/*
 * Host actions a zone detail screen can trigger.
 */
package com.jalvovio.findmyscout.interfaces;

public interface ZoneDetailInteractionListener {
    void showLoader();
    void showZoneAddAlert();
}
