/*
 * Connects a ConnectDeviceActivity to its layout views. The constructor finds each view under a
 * root view, stores it in the activity's fields, and attaches click listeners to the two title bar
 * buttons. The binding keeps the activity and both clicked views until unbind runs. unbind clears
 * the fields and listeners again, and it may run only once.
 */
package com.norvaza.printerservice;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the ConnectDeviceActivity fields to views in activity_connect_device and sends clicks on
 * the two title bar buttons to onClick. Each lookup throws if the id is missing or the view has
 * the wrong type.
 */
public class ConnectDeviceActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind call sees this and throws.
   */
  private ConnectDeviceActivity target;

  /**
   * Kept only so that unbind can remove the click listener.
   */
  private View viewLayLeft;

  private View viewLayRight;

  public ConnectDeviceActivity_ViewBinding(ConnectDeviceActivity target) {
    // Searches the whole window from the decor view, so the activity's content must already be set
    // or the first lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  public ConnectDeviceActivity_ViewBinding(final ConnectDeviceActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field in the exception message when the view is missing.
    target.mTitle_bar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitle_bar'", RelativeLayout.class);
    target.mImg_right = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'mImg_right'", ImageView.class);
    target.mImg_left = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'mImg_left'", ImageView.class);
    target.mTv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTv_title'", TextView.class);
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecycleView'", RecyclerView.class);
    target.mTv_none = Utils.findRequiredViewAsType(source, R.id.tv_none, "field 'mTv_none'", TextView.class);
    target.mRl_connectdevicename = Utils.findRequiredViewAsType(source, R.id.rl_connectdevicename, "field 'mRl_connectdevicename'", RelativeLayout.class);
    target.mTv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTv_content'", TextView.class);
    // The debouncing listener ignores a second click until the main looper has run once.
    view = Utils.findRequiredView(source, R.id.lay_left, "method 'onClick'");
    viewLayLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, so the single onClick can tell the left and right buttons
        // apart.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lay_right, "method 'onClick'");
    viewLayRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ConnectDeviceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a failure further down still counts as unbound.
    this.target = null;

    target.mTitle_bar = null;
    target.mImg_right = null;
    target.mImg_left = null;
    target.mTv_title = null;
    target.mRecycleView = null;
    target.mTv_none = null;
    target.mRl_connectdevicename = null;
    target.mTv_content = null;

    // The anonymous listeners capture the activity, so removing them drops the views' hold on it.
    viewLayLeft.setOnClickListener(null);
    viewLayLeft = null;
    viewLayRight.setOnClickListener(null);
    viewLayRight = null;
  }
}
