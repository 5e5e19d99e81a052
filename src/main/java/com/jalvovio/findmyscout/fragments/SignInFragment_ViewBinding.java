/*
 * Looks up the five SignInFragment views (log in and sign up buttons, email and password fields,
 * show-password toggle) by id inside an inflated view and assigns them to its fields; unbind nulls
 * them. findRequiredViewAsType throws when an id is missing or the view has the wrong type, so all
 * five must exist in the layout.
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

public class SignInFragment_ViewBinding implements Unbinder {
  private SignInFragment target;

  @UiThread
  public SignInFragment_ViewBinding(SignInFragment target, View source) {
    this.target = target;

    target.mLogInButton = Utils.findRequiredViewAsType(source, R.id.log_in_button, "field 'mLogInButton'", Button.class);
    target.mSignUpButton = Utils.findRequiredViewAsType(source, R.id.sign_up_button, "field 'mSignUpButton'", Button.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.sign_in_email, "field 'mEmail'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.sign_in_password, "field 'mPassword'", EditText.class);
    target.mShowPasswordButton = Utils.findRequiredViewAsType(source, R.id.show_password_button, "field 'mShowPasswordButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignInFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Once target is null, a second unbind throws "Bindings already cleared." at the check above,
    // so unbinding is allowed exactly once.
    this.target = null;

    target.mLogInButton = null;
    target.mSignUpButton = null;
    target.mEmail = null;
    target.mPassword = null;
    target.mShowPasswordButton = null;
  }
}
