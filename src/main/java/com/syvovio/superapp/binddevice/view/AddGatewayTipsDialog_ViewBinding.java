/*
 * ButterKnife-style binding that fills the dialog's four annotated view fields by id and clears
 * them again in unbind. findRequiredViewAsType throws if an id is missing or the view has a
 * different type. The binding therefore has to be made after the dialog's content view is set.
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

public class AddGatewayTipsDialog_ViewBinding implements Unbinder {
  private AddGatewayTipsDialog target;

  @UiThread
  public AddGatewayTipsDialog_ViewBinding(AddGatewayTipsDialog target) {
    // Uses the decor view as the search root, which requires the dialog's window to exist.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddGatewayTipsDialog_ViewBinding(AddGatewayTipsDialog target, View source) {
    this.target = target;

    target.tvAddTitle = Utils.findRequiredViewAsType(source, R.id.tv_add_title, "field 'tvAddTitle'", TextView.class);
    target.tvAddTips = Utils.findRequiredViewAsType(source, R.id.tv_add_tips, "field 'tvAddTips'", TextView.class);
    target.tvBtn = Utils.findRequiredViewAsType(source, R.id.tv_btn, "field 'tvBtn'", TextView.class);
    target.ivAddImg = Utils.findRequiredViewAsType(source, R.id.iv_add_img, "field 'ivAddImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddGatewayTipsDialog target = this.target;
    // A second unbind throws; target is cleared first so the binding cannot clear another object's
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAddTitle = null;
    target.tvAddTips = null;
    target.tvBtn = null;
    target.ivAddImg = null;
  }
}
