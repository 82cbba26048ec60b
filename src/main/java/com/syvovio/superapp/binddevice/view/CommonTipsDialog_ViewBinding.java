/*
 * Fills a CommonTipsDialog's icon, title, tips and button fields from its layout and clears them
 * again on unbind. The one-argument constructor searches the dialog window's decor view, so the
 * dialog's content must already be set when it runs. Utils.findRequiredViewAsType throws if an id
 * is missing or its view has another type.
 */
package com.syvovio.superapp.binddevice.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class CommonTipsDialog_ViewBinding implements Unbinder {
  private CommonTipsDialog target;

  @UiThread
  public CommonTipsDialog_ViewBinding(CommonTipsDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommonTipsDialog_ViewBinding(CommonTipsDialog target, View source) {
    this.target = target;

    target.ivTips = Utils.findRequiredViewAsType(source, R.id.iv_tips, "field 'ivTips'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
    target.tvBtn = Utils.findRequiredViewAsType(source, R.id.tv_btn, "field 'tvBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonTipsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind call fail the check above, so bindings are
    // cleared at most once.
    this.target = null;

    target.ivTips = null;
    target.tvTitle = null;
    target.tvTips = null;
    target.tvBtn = null;
  }
}
