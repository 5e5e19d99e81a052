/*
 * Finds the eight view fields of a ZonesFragment in an inflated layout and assigns them, then
 * clears them again on request. The constructor looks up each view by id and expected type and
 * writes it straight into the fragment's fields. unbind nulls those same fields and drops the held
 * fragment.
 */
package com.jalvovio.findmyscout.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvovio.findmyscout.R;

public class ZonesFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null here marks the bindings as cleared.
   */
  private ZonesFragment target;

  /**
   * source is searched by id, so it must be the inflated layout root; a missing id or a view of
   * another type makes the lookup fail, naming the quoted field.
   */
  @UiThread
  public ZonesFragment_ViewBinding(ZonesFragment target, View source) {
    this.target = target;

    target.mLeftNavButton = Utils.findRequiredViewAsType(source, R.id.zones_nav_button_left, "field 'mLeftNavButton'", TextView.class);
    target.mRightNavButton = Utils.findRequiredViewAsType(source, R.id.zones_nav_button_right, "field 'mRightNavButton'", TextView.class);
    target.mStandardMapButton = Utils.findRequiredViewAsType(source, R.id.zones_standard_map_button, "field 'mStandardMapButton'", RadioButton.class);
    target.mSatelliteMapButton = Utils.findRequiredViewAsType(source, R.id.zones_satellite_map_button, "field 'mSatelliteMapButton'", RadioButton.class);
    target.mHybridMapButton = Utils.findRequiredViewAsType(source, R.id.zones_hybrid_map_button, "field 'mHybridMapButton'", RadioButton.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.zones_list, "field 'mListView'", ListView.class);
    target.mListContainer = Utils.findRequiredViewAsType(source, R.id.zones_list_container, "field 'mListContainer'", RelativeLayout.class);
    target.mZonesTitle = Utils.findRequiredViewAsType(source, R.id.zones_title, "field 'mZonesTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZonesFragment target = this.target;
    // A second call finds target already null and throws, so unbinding works once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLeftNavButton = null;
    target.mRightNavButton = null;
    target.mStandardMapButton = null;
    target.mSatelliteMapButton = null;
    target.mHybridMapButton = null;
    target.mListView = null;
    target.mListContainer = null;
    target.mZonesTitle = null;
  }
}
