/*
 * Binds a GatewayDevsFragment's title, device list, next button and close icon to views found
 * under a root view the caller passes in, and releases them on unbind. There is no single-argument
 * constructor, so the fragment's inflated view must be supplied. unbind may run only once and
 * throws on a second call.
 */
package com.syvovio.superapp.binddevice.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class GatewayDevsFragment_ViewBinding implements Unbinder {
  private GatewayDevsFragment target;

  @UiThread
  public GatewayDevsFragment_ViewBinding(GatewayDevsFragment target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mLvDevList = Utils.findRequiredViewAsType(source, R.id.lv_dev_list, "field 'mLvDevList'", ListView.class);
    target.mTvNext = Utils.findRequiredViewAsType(source, R.id.tv_next, "field 'mTvNext'", TextView.class);
    target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GatewayDevsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the fragment with no references to the bound views once it is
    // unbound.
    target.mTvTitle = null;
    target.mLvDevList = null;
    target.mTvNext = null;
    target.mIvClose = null;
  }
}
