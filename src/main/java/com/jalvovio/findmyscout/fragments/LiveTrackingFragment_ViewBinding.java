/*
 * Connects a LiveTrackingFragment to the views of its inflated layout and later disconnects it.
 * The constructor looks up each required view by id, stores it in the fragment's fields, and
 * attaches listeners that forward switch changes, loader taps, action-button taps and back-button
 * taps to fragment methods. The four view fields keep the views that received listeners so that
 * unbind can detach them. unbind may run only once after construction; a second call throws
 * IllegalStateException.
 */
package com.jalvovio.findmyscout.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalvovio.findmyscout.R;
import com.wang.avi.AVLoadingIndicatorView;

public class LiveTrackingFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; a null value marks the bindings as already cleared.
   */
  private LiveTrackingFragment target;

  /**
   * This field and the three below keep the switch, loader container, action button and back
   * button (in that order), so unbind can remove the listeners set on them.
   */
  private View view2131230920;

  private View view2131230910;

  private View view2131230898;

  private View view2131230901;

  @UiThread
  public LiveTrackingFragment_ViewBinding(final LiveTrackingFragment target, View source) {
    this.target = target;

    View view;
    target.mTime = Utils.findRequiredViewAsType(source, R.id.live_tracking_time, "field 'mTime'", TextView.class);
    target.mAltitude = Utils.findRequiredViewAsType(source, R.id.live_tracking_altitude, "field 'mAltitude'", TextView.class);
    target.mSpeed = Utils.findRequiredViewAsType(source, R.id.live_tracking_speed, "field 'mSpeed'", TextView.class);
    target.mStreetViewContainer = Utils.findRequiredViewAsType(source, R.id.live_tracking_street_view_container, "field 'mStreetViewContainer'", LinearLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.live_tracking_list, "field 'mListView'", RecyclerView.class);
    // The switch is found as a plain View first because the same view is both stored in mSwitch
    // and given a listener; the description names both uses for the error message when the id is
    // missing.
    view = Utils.findRequiredView(source, R.id.live_tracking_switch, "field 'mSwitch' and method 'switchToggled'");
    target.mSwitch = Utils.castView(view, R.id.live_tracking_switch, "field 'mSwitch'", SwitchCompat.class);
    view2131230920 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.switchToggled(isChecked);
      }
    });
    target.mMapContainer = Utils.findRequiredViewAsType(source, R.id.live_tracking_map, "field 'mMapContainer'", FrameLayout.class);
    // Tapping the loader overlay calls goBack, the same handler as the back button.
    view = Utils.findRequiredView(source, R.id.live_tracking_loader_container, "field 'mLoader' and method 'goBack'");
    target.mLoader = Utils.castView(view, R.id.live_tracking_loader_container, "field 'mLoader'", RelativeLayout.class);
    view2131230910 = view;
    // A debouncing listener ignores rapid repeat taps, so goBack is not run twice from one burst
    // of clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goBack();
      }
    });
    target.mLoaderTitle = Utils.findRequiredViewAsType(source, R.id.live_tracking_loader_title, "field 'mLoaderTitle'", TextView.class);
    target.mLoaderStatus = Utils.findRequiredViewAsType(source, R.id.live_tracking_loader_status, "field 'mLoaderStatus'", TextView.class);
    target.mLoaderIndicator = Utils.findRequiredViewAsType(source, R.id.live_tracking_loader, "field 'mLoaderIndicator'", AVLoadingIndicatorView.class);
    // The action button gets no field on the fragment; only its click is bound.
    view = Utils.findRequiredView(source, R.id.live_tracking_action_button, "method 'actionButtonPressed'");
    view2131230898 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.actionButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_tracking_back_button, "method 'goBack'");
    view2131230901 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying the target and nulling the field first makes a second unbind hit the check and
    // throw.
    LiveTrackingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the view fields stops the fragment from holding views after they are torn down.
    target.mTime = null;
    target.mAltitude = null;
    target.mSpeed = null;
    target.mStreetViewContainer = null;
    target.mListView = null;
    target.mSwitch = null;
    target.mMapContainer = null;
    target.mLoader = null;
    target.mLoaderTitle = null;
    target.mLoaderStatus = null;
    target.mLoaderIndicator = null;

    ((CompoundButton) view2131230920).setOnCheckedChangeListener(null);
    view2131230920 = null;
    view2131230910.setOnClickListener(null);
    view2131230910 = null;
    view2131230898.setOnClickListener(null);
    view2131230898 = null;
    view2131230901.setOnClickListener(null);
    view2131230901 = null;
  }
}
