/*
 * Looks up the sign-up fragment's six views by id in the inflated layout and assigns them to its
 * fields, then clears those fields on unbind. The constructor must run on the inflated view before
 * the fragment touches any of these fields. unbind can succeed only once, because it drops its own
 * target reference before clearing the fields.
 */
package com.jalvovio.findmyscout.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvovio.findmyscout.R;

public class SignUpFragment_ViewBinding implements Unbinder {
  private SignUpFragment target;

  @UiThread
  public SignUpFragment_ViewBinding(SignUpFragment target, View source) {
    this.target = target;

    // The quoted field description appears only in the exception ButterKnife raises when this id
    // is missing from the layout or the view is not of the requested class.
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.sign_up_back_button, "field 'mBackButton'", TextView.class);
    target.mCreateAccountButton = Utils.findRequiredViewAsType(source, R.id.create_account_button, "field 'mCreateAccountButton'", Button.class);
    target.mFirstName = Utils.findRequiredViewAsType(source, R.id.sign_up_first_name, "field 'mFirstName'", EditText.class);
    target.mLastName = Utils.findRequiredViewAsType(source, R.id.sign_up_last_name, "field 'mLastName'", EditText.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.sign_up_email, "field 'mEmail'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.sign_up_password, "field 'mPassword'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignUpFragment target = this.target;
    // target is nulled right after this check, so a second unbind throws here instead of quietly
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment outlive its view hierarchy without holding onto the old
    // views.
    target.mBackButton = null;
    target.mCreateAccountButton = null;
    target.mFirstName = null;
    target.mLastName = null;
    target.mEmail = null;
    target.mPassword = null;
  }
}
