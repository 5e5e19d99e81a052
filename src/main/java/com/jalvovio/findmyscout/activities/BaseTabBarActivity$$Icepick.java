/*
 * Saves locationPermissionEnabled into the activity's state Bundle and restores it on recreation,
 * chaining to the superclass injector. restore ignores a null Bundle.
 */
package com.jalvovio.findmyscout.activities;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class BaseTabBarActivity$$Icepick <T extends com.jalvovio.findmyscout.activities.BaseTabBarActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  /**
   * The helper prefixes every saved key with this class name, so the key cannot clash with other
   * saved state.
   */
  private static final Injector.Helper H = new Injector.Helper("com.jalvovio.findmyscout.activities.BaseTabBarActivity$$Icepick.", BUNDLERS);

  @Override 
  public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.locationPermissionEnabled = H.getBoolean(state, "locationPermissionEnabled");
    super.restore(target, state);
  }

  @Override 
  public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "locationPermissionEnabled", target.locationPermissionEnabled);
  }
}
