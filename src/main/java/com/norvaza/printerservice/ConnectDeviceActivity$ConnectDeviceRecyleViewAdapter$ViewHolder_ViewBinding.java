/*
 * Butter Knife binding for the device list row holder. The constructor looks up the five row views
 * in the inflated item view and stores them in the holder's fields, and unbind sets them back to
 * null. Each lookup is required, so a missing or wrongly typed view makes binding throw an
 * exception that names the field.
 */
package com.norvaza.printerservice;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ConnectDeviceActivity$ConnectDeviceRecyleViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ConnectDeviceActivity.ConnectDeviceRecyleViewAdapter.ViewHolder target;

  /**
   * Runs from the holder's ButterKnife.bind call, with source being the inflated row view.
   */
  public ConnectDeviceActivity$ConnectDeviceRecyleViewAdapter$ViewHolder_ViewBinding(
      ConnectDeviceActivity.ConnectDeviceRecyleViewAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mRl_recycleview_item = Utils.findRequiredViewAsType(source, R.id.rl_recycleview_item, "field 'mRl_recycleview_item'", RelativeLayout.class);
    target.mTv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mTv_content'", TextView.class);
    target.view_short = Utils.findRequiredView(source, R.id.view_short, "field 'view_short'");
    target.view_long = Utils.findRequiredView(source, R.id.view_long, "field 'view_long'");
    target.mImg_loading = Utils.findRequiredViewAsType(source, R.id.img_loading, "field 'mImg_loading'", ImageView.class);
  }

  @Override
  public void unbind() {
    ConnectDeviceActivity.ConnectDeviceRecyleViewAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRl_recycleview_item = null;
    target.mTv_content = null;
    target.view_short = null;
    target.view_long = null;
    target.mImg_loading = null;
  }
}
