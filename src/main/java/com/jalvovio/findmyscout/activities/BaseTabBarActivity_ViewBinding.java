/*
 * Connects a BaseTabBarActivity's eight view fields to the views of its layout, and later
 * disconnects them. The constructor keeps a reference to the activity and fills each field in
 * turn. Unbind uses that reference to set the same eight fields back to null, so it has to come
 * after the constructor.
 */
package com.jalvovio.findmyscout.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.jalvovio.findmyscout.R;
import com.jalvovio.findmyscout.viewpagers.BaseViewPager;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Binds the tab-bar activity's root, bottom bar, pager and both loaders from its window's views; a
 * missing id or wrong view type throws.
 */
public class BaseTabBarActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields were filled; it stays referenced until unbind.
   */
  private BaseTabBarActivity target;

  @UiThread
  public BaseTabBarActivity_ViewBinding(BaseTabBarActivity target, View source) {
    this.target = target;

    // The quoted string only names the field in the exception message. A throw partway through
    // leaves the fields filled before it set.
    target.mActivityRoot = Utils.findRequiredViewAsType(source, R.id.base_tab_bar_activity_root, "field 'mActivityRoot'", RelativeLayout.class);
    target.mPtlLoaderContainer = Utils.findRequiredViewAsType(source, R.id.ptl_loader_container, "field 'mPtlLoaderContainer'", RelativeLayout.class);
    target.mBottomNavBar = Utils.findRequiredViewAsType(source, R.id.bottom_nav_bar, "field 'mBottomNavBar'", BottomNavigationViewEx.class);
    target.mLoader = Utils.findRequiredViewAsType(source, R.id.base_tab_bar_activity_loader, "field 'mLoader'", AVLoadingIndicatorView.class);
    target.mPtlLoader = Utils.findRequiredViewAsType(source, R.id.ptl_loader, "field 'mPtlLoader'", AVLoadingIndicatorView.class);
    target.mPtlTitle = Utils.findRequiredViewAsType(source, R.id.ptl_loader_title, "field 'mPtlTitle'", TextView.class);
    target.mPtlStatus = Utils.findRequiredViewAsType(source, R.id.ptl_loader_status, "field 'mPtlStatus'", TextView.class);
    // The view with this id must be a BaseViewPager or a subclass of it, or the lookup throws.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.main_view_pager, "field 'mViewPager'", BaseViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseTabBarActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the check above catches any repeat call.
    this.target = null;

    // After this, any use of these fields by the activity sees null instead of the views.
    target.mActivityRoot = null;
    target.mPtlLoaderContainer = null;
    target.mBottomNavBar = null;
    target.mLoader = null;
    target.mPtlLoader = null;
    target.mPtlTitle = null;
    target.mPtlStatus = null;
    target.mViewPager = null;
  }
}
