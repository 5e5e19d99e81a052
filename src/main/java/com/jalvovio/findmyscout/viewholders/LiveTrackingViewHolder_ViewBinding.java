/*
 * Fills the holder's two text views from the row view by resource id, and fails if either view is
 * missing or has the wrong type. Calling unbind later clears both fields.
 */
package com.jalvovio.findmyscout.viewholders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvovio.findmyscout.R;

public class LiveTrackingViewHolder_ViewBinding implements Unbinder {
  private LiveTrackingViewHolder target;

  @UiThread
  public LiveTrackingViewHolder_ViewBinding(LiveTrackingViewHolder target, View source) {
    this.target = target;

    target.mTime = Utils.findRequiredViewAsType(source, R.id.live_tracking_cell_time, "field 'mTime'", TextView.class);
    target.mValue = Utils.findRequiredViewAsType(source, R.id.live_tracking_cell_value, "field 'mValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveTrackingViewHolder target = this.target;
    // A second unbind call throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTime = null;
    target.mValue = null;
  }
}
