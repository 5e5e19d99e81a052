/*
 * Connects AddZoneFragment's @BindView fields to the views of an inflated layout and clears them
 * again. The constructor looks up each id under source and assigns the cast view to the matching
 * field, and unbind nulls every field and can run only once.
 */
package com.jalvovio.findmyscout.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvovio.findmyscout.R;

public class AddZoneFragment_ViewBinding implements Unbinder {
  private AddZoneFragment target;

  @UiThread
  public AddZoneFragment_ViewBinding(AddZoneFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the quoted field when the id is absent or
    // the view has another type, so a layout missing any of these seven views fails at bind time.
    target.mLeftNavButton = Utils.findRequiredViewAsType(source, R.id.add_zone_nav_button_left, "field 'mLeftNavButton'", RelativeLayout.class);
    target.mRightNavButton = Utils.findRequiredViewAsType(source, R.id.add_zone_nav_button_right, "field 'mRightNavButton'", TextView.class);
    target.mStandardMapButton = Utils.findRequiredViewAsType(source, R.id.add_zone_standard_map_button, "field 'mStandardMapButton'", RadioButton.class);
    target.mSatelliteMapButton = Utils.findRequiredViewAsType(source, R.id.add_zone_satellite_map_button, "field 'mSatelliteMapButton'", RadioButton.class);
    target.mHybridMapButton = Utils.findRequiredViewAsType(source, R.id.add_zone_hybrid_map_button, "field 'mHybridMapButton'", RadioButton.class);
    target.mSearchAddressButton = Utils.findRequiredViewAsType(source, R.id.search_address_button, "field 'mSearchAddressButton'", Button.class);
    target.mDrawView = Utils.findRequiredViewAsType(source, R.id.draw_view, "field 'mDrawView'", DrawView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddZoneFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLeftNavButton = null;
    target.mRightNavButton = null;
    target.mStandardMapButton = null;
    target.mSatelliteMapButton = null;
    target.mHybridMapButton = null;
    target.mSearchAddressButton = null;
    target.mDrawView = null;
  }
}
