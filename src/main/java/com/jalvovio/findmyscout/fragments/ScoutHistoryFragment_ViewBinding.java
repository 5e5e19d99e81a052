/*
 * ButterKnife binding for ScoutHistoryFragment. The constructor looks up each required view by id
 * in the inflated layout and assigns it to the matching field, and unbind clears those fields
 * again.
 */
package com.jalvovio.findmyscout.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvovio.findmyscout.R;

public class ScoutHistoryFragment_ViewBinding implements Unbinder {
  private ScoutHistoryFragment target;

  @UiThread
  public ScoutHistoryFragment_ViewBinding(ScoutHistoryFragment target, View source) {
    this.target = target;

    target.mStandardMapButton = Utils.findRequiredViewAsType(source, R.id.scout_history_standard_map_button, "field 'mStandardMapButton'", RadioButton.class);
    target.mSatelliteMapButton = Utils.findRequiredViewAsType(source, R.id.scout_history_satellite_map_button, "field 'mSatelliteMapButton'", RadioButton.class);
    target.mHybridMapButton = Utils.findRequiredViewAsType(source, R.id.scout_history_hybrid_map_button, "field 'mHybridMapButton'", RadioButton.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.scout_history_nav_button_left, "field 'mBackButton'", TextView.class);
    target.mHistorySeekbar = Utils.findRequiredViewAsType(source, R.id.history_seekbar, "field 'mHistorySeekbar'", AppCompatSeekBar.class);
    target.mHoursSeekbar = Utils.findRequiredViewAsType(source, R.id.scout_history_hours_seekbar, "field 'mHoursSeekbar'", AppCompatSeekBar.class);
    target.mHours = Utils.findRequiredViewAsType(source, R.id.scout_history_hours, "field 'mHours'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScoutHistoryFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the views.
    target.mStandardMapButton = null;
    target.mSatelliteMapButton = null;
    target.mHybridMapButton = null;
    target.mBackButton = null;
    target.mHistorySeekbar = null;
    target.mHoursSeekbar = null;
    target.mHours = null;
  }
}
