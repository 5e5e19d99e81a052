/*
 * Assigns MyAccountFragment's list and back-button fields from the given view when the binding is
 * built, and nulls both on unbind so the fragment keeps no reference to those views. The binding
 * drops its own target first, so it supports a single unbind.
 */
package com.jalvovio.findmyscout.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvovio.findmyscout.R;

/**
 * Fills the account fragment's list and back button from the inflated view; a missing id or wrong
 * view type throws.
 */
public class MyAccountFragment_ViewBinding implements Unbinder {
  private MyAccountFragment target;

  @UiThread
  public MyAccountFragment_ViewBinding(MyAccountFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.my_account_list_view, "field 'mListView'", ListView.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.my_account_nav_button_left, "field 'mBackButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyAccountFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are reset, so a repeated call fails the check above instead of
    // touching the fragment again.
    this.target = null;

    target.mListView = null;
    target.mBackButton = null;
  }
}
