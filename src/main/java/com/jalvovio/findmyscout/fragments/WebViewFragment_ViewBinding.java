/*
 * Looks up the web view fragment's title label, WebView and back button by id and assigns them to
 * its fields, and clears them again on unbind. The fields are valid only between construction and
 * unbind. A second unbind throws, because the first one drops the target reference.
 */
package com.jalvovio.findmyscout.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvovio.findmyscout.R;

public class WebViewFragment_ViewBinding implements Unbinder {
  private WebViewFragment target;

  @UiThread
  public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
    this.target = target;

    // The field-name string is used only in the exception message raised when the id is missing or
    // the view has another type.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.webview_title, "field 'mTitle'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.webview_nav_button_left, "field 'mBackButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewFragment target = this.target;
    // target is set to null just below, which makes unbind a one-time call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mWebView = null;
    target.mBackButton = null;
  }
}
