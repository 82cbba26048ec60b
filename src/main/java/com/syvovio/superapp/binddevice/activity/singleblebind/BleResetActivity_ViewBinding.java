/*
 * Connects BleResetActivity's six annotated view fields to views found by id, under either the
 * window's decor view or a given root, and sets them to null again on unbind. Each lookup is
 * required, so a missing id or a wrong view type fails in the constructor rather than later.
 */
package com.syvovio.superapp.binddevice.activity.singleblebind;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;
import com.opensource.svgaplayer.SVGAImageView;

public class BleResetActivity_ViewBinding implements Unbinder {
  private BleResetActivity target;

  /**
   * Uses the whole window's decor view as the root to search for the views.
   */
  public BleResetActivity_ViewBinding(BleResetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BleResetActivity_ViewBinding(BleResetActivity target, View source) {
    this.target = target;

    target.mTvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'mTvHint'", TextView.class);
    target.mTvResetInfo = Utils.findRequiredViewAsType(source, R.id.tv_reset_info, "field 'mTvResetInfo'", TextView.class);
    target.mNetImg = Utils.findRequiredViewAsType(source, R.id.net_img, "field 'mNetImg'", ImageView.class);
    target.mIvDevice = Utils.findRequiredViewAsType(source, R.id.iv_device, "field 'mIvDevice'", SVGAImageView.class);
    target.mTvCountTime = Utils.findRequiredViewAsType(source, R.id.count_time, "field 'mTvCountTime'", TextView.class);
    target.mTvStateReset = Utils.findRequiredViewAsType(source, R.id.state_reset, "field 'mTvStateReset'", TextView.class);
  }

  @Override
  public void unbind() {
    BleResetActivity target = this.target;
    // A second unbind throws because the first one cleared target; the reference is dropped before
    // the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvHint = null;
    target.mTvResetInfo = null;
    target.mNetImg = null;
    target.mIvDevice = null;
    target.mTvCountTime = null;
    target.mTvStateReset = null;
  }
}
