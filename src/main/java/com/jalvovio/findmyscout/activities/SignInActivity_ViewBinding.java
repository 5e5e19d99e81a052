/*
 * Connects SignInActivity's loader field to its view when the binding is built and sets it back to
 * null on unbind. Unbind may run once per binding: afterwards the target reference is null, and a
 * second call throws.
 */
package com.jalvovio.findmyscout.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvovio.findmyscout.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Binds the sign-in activity's loader from its window's views; a missing id or wrong view type
 * throws.
 */
public class SignInActivity_ViewBinding implements Unbinder {
  private SignInActivity target;

  @UiThread
  public SignInActivity_ViewBinding(SignInActivity target, View source) {
    this.target = target;

    // The quoted field description goes into the exception message when the id is absent or the
    // view has another type.
    target.mLoader = Utils.findRequiredViewAsType(source, R.id.sign_in_activity_loader, "field 'mLoader'", AVLoadingIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignInActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoader = null;
  }
}
