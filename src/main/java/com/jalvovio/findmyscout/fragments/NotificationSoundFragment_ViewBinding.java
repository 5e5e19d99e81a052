/*
 * Binds NotificationSoundFragment's list view and back button from the inflated layout by id, and
 * clears both fields on unbind. The constructor must run first, and unbind may run only once; a
 * second call throws IllegalStateException.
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

public class NotificationSoundFragment_ViewBinding implements Unbinder {
  private NotificationSoundFragment target;

  @UiThread
  public NotificationSoundFragment_ViewBinding(NotificationSoundFragment target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.notification_sound_list_view, "field 'mListView'", ListView.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.notification_sound_nav_button_left, "field 'mBackButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationSoundFragment target = this.target;
    // The null target left by the first unbind is what makes a repeated call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mBackButton = null;
  }
}
