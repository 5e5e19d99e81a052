/*
 * Binds the home screen's views into a HomeFragment and routes clicks on the live tracking view to
 * the fragment's showScoutList, as a Butter Knife Unbinder. The constructor looks up each required
 * view under source and stores it in the matching field. unbind nulls all ten fields, detaches the
 * click listener and drops the target, so it may run only once.
 */
package com.jalvovio.findmyscout.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvovio.findmyscout.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Kept apart from the fragment's field so that unbind can still detach the listener after that
   * field has been nulled.
   */
  private View liveTrackingButtonView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    target.mLeftNavButton = Utils.findRequiredViewAsType(source, R.id.home_nav_button_left, "field 'mLeftNavButton'", TextView.class);
    target.mRightNavButton = Utils.findRequiredViewAsType(source, R.id.home_nav_button_right, "field 'mRightNavButton'", TextView.class);
    target.mStandardMapButton = Utils.findRequiredViewAsType(source, R.id.home_standard_map_button, "field 'mStandardMapButton'", RadioButton.class);
    target.mSatelliteMapButton = Utils.findRequiredViewAsType(source, R.id.home_satellite_map_button, "field 'mSatelliteMapButton'", RadioButton.class);
    target.mHybridMapButton = Utils.findRequiredViewAsType(source, R.id.home_hybrid_map_button, "field 'mHybridMapButton'", RadioButton.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.home_list, "field 'mListView'", ListView.class);
    target.mListContainer = Utils.findRequiredViewAsType(source, R.id.home_list_container, "field 'mListContainer'", FrameLayout.class);
    target.mHomeTitle = Utils.findRequiredViewAsType(source, R.id.home_title, "field 'mHomeTitle'", TextView.class);
    // Fetched as a plain View with no type check; a missing id throws with a message naming both
    // the field and the click method.
    View view = Utils.findRequiredView(source, R.id.home_live_tracking_button, "field 'mLiveTrackingButton' and method 'showScoutList'");
    target.mLiveTrackingButton = view;
    liveTrackingButtonView = view;
    // The listener captures the final target, so each accepted click calls showScoutList on that
    // fragment; the debouncing base class drops a click that follows another too closely.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showScoutList();
      }
    });
    target.mLiveTrackingText = Utils.findRequiredViewAsType(source, R.id.home_live_tracking_text, "field 'mLiveTrackingText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLeftNavButton = null;
    target.mRightNavButton = null;
    target.mStandardMapButton = null;
    target.mSatelliteMapButton = null;
    target.mHybridMapButton = null;
    target.mListView = null;
    target.mListContainer = null;
    target.mHomeTitle = null;
    target.mLiveTrackingButton = null;
    target.mLiveTrackingText = null;

    // Removing the listener stops the view from holding the fragment, through the captured target,
    // after the binding is released.
    liveTrackingButtonView.setOnClickListener(null);
    liveTrackingButtonView = null;
  }
}
