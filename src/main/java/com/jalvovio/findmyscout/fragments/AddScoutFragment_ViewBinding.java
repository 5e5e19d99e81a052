/*
 * Binds the five AddScoutFragment view fields to views found by id in the inflated layout, and
 * clears them on unbind. The constructor looks up each id in source and casts it to the field's
 * type; findRequiredViewAsType throws if a view is missing or of the wrong type. unbind works only
 * once: it clears the stored target first, so a second call throws, and it then nulls every field
 * so the fragment no longer holds its views.
 */
package com.jalvovio.findmyscout.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvovio.findmyscout.R;

public class AddScoutFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bindings are live; unbind sets it to null and uses that to detect a repeat
   * call.
   */
  private AddScoutFragment target;

  @UiThread
  public AddScoutFragment_ViewBinding(AddScoutFragment target, View source) {
    this.target = target;

    target.mNavButtonLeft = Utils.findRequiredViewAsType(source, R.id.add_scout_nav_button_left, "field 'mNavButtonLeft'", RelativeLayout.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.qr_code_image_view, "field 'mImageView'", ImageView.class);
    target.mScanQrCodeButton = Utils.findRequiredViewAsType(source, R.id.add_scout_by_qr_button, "field 'mScanQrCodeButton'", RelativeLayout.class);
    target.mAddScoutButton = Utils.findRequiredViewAsType(source, R.id.add_scout_by_id_button, "field 'mAddScoutButton'", Button.class);
    target.mScoutEditText = Utils.findRequiredViewAsType(source, R.id.scout_id_edit_text, "field 'mScoutEditText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddScoutFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNavButtonLeft = null;
    target.mImageView = null;
    target.mScanQrCodeButton = null;
    target.mAddScoutButton = null;
    target.mScoutEditText = null;
  }
}
