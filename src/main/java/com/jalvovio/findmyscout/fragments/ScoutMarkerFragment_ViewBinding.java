/*
 * Finds the four ScoutMarkerFragment views by id inside an inflated view and stores them in the
 * fragment's fields; unbind nulls them again. findRequiredViewAsType throws if an id is missing or
 * the view has another type, so the layout must contain all four. Bindings can be cleared only
 * once.
 */
package com.jalvovio.findmyscout.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvovio.findmyscout.R;

public class ScoutMarkerFragment_ViewBinding implements Unbinder {
  private ScoutMarkerFragment target;

  @UiThread
  public ScoutMarkerFragment_ViewBinding(ScoutMarkerFragment target, View source) {
    this.target = target;

    target.mName = Utils.findRequiredViewAsType(source, R.id.scout_marker_name, "field 'mName'", TextView.class);
    target.mDetails = Utils.findRequiredViewAsType(source, R.id.scout_marker_details, "field 'mDetails'", TextView.class);
    target.mTime = Utils.findRequiredViewAsType(source, R.id.scout_marker_time, "field 'mTime'", TextView.class);
    target.mHistoryButton = Utils.findRequiredViewAsType(source, R.id.scout_marker_button, "field 'mHistoryButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScoutMarkerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields makes any second unbind hit the check above and
    // throw.
    this.target = null;

    target.mName = null;
    target.mDetails = null;
    target.mTime = null;
    target.mHistoryButton = null;
  }
}
