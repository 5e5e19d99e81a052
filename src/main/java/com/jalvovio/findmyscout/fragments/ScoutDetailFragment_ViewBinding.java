/*
 * Binds the five view fields of ScoutDetailFragment to views in its inflated layout and later
 * clears them. The constructor assigns each field by view id, and unbind sets the fields back to
 * null.
 */
package com.jalvovio.findmyscout.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvovio.findmyscout.R;

public class ScoutDetailFragment_ViewBinding implements Unbinder {
  private ScoutDetailFragment target;

  @UiThread
  public ScoutDetailFragment_ViewBinding(ScoutDetailFragment target, View source) {
    this.target = target;

    // A view missing from the layout, or one of the wrong type, makes this lookup throw instead of
    // leaving the field null.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.scout_detail_list_view, "field 'mListView'", ListView.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.scout_detail_nav_button_left, "field 'mBackButton'", TextView.class);
    target.mSaveButton = Utils.findRequiredViewAsType(source, R.id.scout_detail_nav_button_right, "field 'mSaveButton'", TextView.class);
    target.mLoaderContainer = Utils.findRequiredViewAsType(source, R.id.scout_detail_loader_container, "field 'mLoaderContainer'", RelativeLayout.class);
    target.mLoaderText = Utils.findRequiredViewAsType(source, R.id.scout_detail_loader_text, "field 'mLoaderText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScoutDetailFragment target = this.target;
    // A second call to unbind throws, because the target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mBackButton = null;
    target.mSaveButton = null;
    target.mLoaderContainer = null;
    target.mLoaderText = null;
  }
}
