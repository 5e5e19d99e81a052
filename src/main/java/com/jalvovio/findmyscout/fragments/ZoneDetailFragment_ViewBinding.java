/*
 * Looks up the zone detail fragment's list, back button, loader container, loader label and root
 * layout by id and assigns them to its fields, and clears them again on unbind. The constructor
 * has to run before the fragment uses these fields, and the fields must not be used after unbind.
 * unbind works only once: it drops its target reference first, so a repeat call throws.
 */
package com.jalvovio.findmyscout.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvovio.findmyscout.R;

public class ZoneDetailFragment_ViewBinding implements Unbinder {
  private ZoneDetailFragment target;

  @UiThread
  public ZoneDetailFragment_ViewBinding(ZoneDetailFragment target, View source) {
    this.target = target;

    // The field-name string appears only in the exception raised when this id is absent or the
    // view has another class.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.zone_detail_list_view, "field 'mListView'", ListView.class);
    target.mNavButtonLeft = Utils.findRequiredViewAsType(source, R.id.zone_detail_nav_button_left, "field 'mNavButtonLeft'", TextView.class);
    target.mLoaderContainer = Utils.findRequiredViewAsType(source, R.id.zone_detail_loader_container, "field 'mLoaderContainer'", RelativeLayout.class);
    target.mLoaderText = Utils.findRequiredViewAsType(source, R.id.zone_detail_loader_text, "field 'mLoaderText'", TextView.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.zone_detail_constraint_layout, "field 'mRootView'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZoneDetailFragment target = this.target;
    // A second unbind finds target null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mNavButtonLeft = null;
    target.mLoaderContainer = null;
    target.mLoaderText = null;
    target.mRootView = null;
  }
}
