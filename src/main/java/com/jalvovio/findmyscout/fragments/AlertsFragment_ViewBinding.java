/*
 * Binds the alerts screen's views into an AlertsFragment and later releases them, as a Butter
 * Knife Unbinder. The constructor finds each required view by id under source, checks that it is a
 * ListView or RadioButton, and stores it in the fragment's field. unbind nulls those same six
 * fields and its own target reference, so it can run only once per binding.
 */
package com.jalvovio.findmyscout.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvovio.findmyscout.R;

public class AlertsFragment_ViewBinding implements Unbinder {
  private AlertsFragment target;

  @UiThread
  public AlertsFragment_ViewBinding(AlertsFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type; the quoted field name
    // is used only in that error message.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.alerts_list_view, "field 'mListView'", ListView.class);
    target.mMovementButton = Utils.findRequiredViewAsType(source, R.id.alerts_movement_button, "field 'mMovementButton'", RadioButton.class);
    target.mBatteryButton = Utils.findRequiredViewAsType(source, R.id.alerts_battery_button, "field 'mBatteryButton'", RadioButton.class);
    target.mZoneButton = Utils.findRequiredViewAsType(source, R.id.alerts_zone_button, "field 'mZoneButton'", RadioButton.class);
    target.mMessagesButton = Utils.findRequiredViewAsType(source, R.id.alerts_messages_button, "field 'mMessagesButton'", RadioButton.class);
    target.mAllButton = Utils.findRequiredViewAsType(source, R.id.alerts_all_button, "field 'mAllButton'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlertsFragment target = this.target;
    // A second unbind ends here, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mMovementButton = null;
    target.mBatteryButton = null;
    target.mZoneButton = null;
    target.mMessagesButton = null;
    target.mAllButton = null;
  }
}
