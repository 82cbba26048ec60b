/*
 * Fills UpdateTipsDialog's ten view fields by id from a root view and clears them again on unbind.
 * Each lookup fails with an exception naming the field when the id is missing or the view has the
 * wrong type, so the layout must contain all ten ids.
 */
package com.syvovio.superapp.binddevice.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class UpdateTipsDialog_ViewBinding implements Unbinder {
  private UpdateTipsDialog target;

  @UiThread
  public UpdateTipsDialog_ViewBinding(UpdateTipsDialog target) {
    // The root is the window's decor view, so the content view must already be set;
    // UpdateTipsDialog binds only after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateTipsDialog_ViewBinding(UpdateTipsDialog target, View source) {
    this.target = target;

    // Each lookup casts to the field's declared type, and the quoted name only labels the error
    // message.
    target.tv_update_title = Utils.findRequiredViewAsType(source, R.id.tv_update_title, "field 'tv_update_title'", TextView.class);
    target.tv_update_version = Utils.findRequiredViewAsType(source, R.id.tv_update_version, "field 'tv_update_version'", TextView.class);
    target.tv_update_must_tip = Utils.findRequiredViewAsType(source, R.id.tv_update_must_tip, "field 'tv_update_must_tip'", TextView.class);
    target.tv_update_desc = Utils.findRequiredViewAsType(source, R.id.tv_update_desc, "field 'tv_update_desc'", TextView.class);
    target.ll_must_update_action = Utils.findRequiredViewAsType(source, R.id.ll_must_update_action, "field 'll_must_update_action'", LinearLayout.class);
    target.ll_general_update_action = Utils.findRequiredViewAsType(source, R.id.ll_general_update_action, "field 'll_general_update_action'", LinearLayout.class);
    target.bt_exit_app = Utils.findRequiredViewAsType(source, R.id.bt_exit_app, "field 'bt_exit_app'", TextView.class);
    target.bt_update_now = Utils.findRequiredViewAsType(source, R.id.bt_update_now, "field 'bt_update_now'", TextView.class);
    target.bt_update = Utils.findRequiredViewAsType(source, R.id.bt_update, "field 'bt_update'", TextView.class);
    target.bt_next = Utils.findRequiredViewAsType(source, R.id.bt_next, "field 'bt_next'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateTipsDialog target = this.target;
    // Clearing target before the fields makes a second unbind throw instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_update_title = null;
    target.tv_update_version = null;
    target.tv_update_must_tip = null;
    target.tv_update_desc = null;
    target.ll_must_update_action = null;
    target.ll_general_update_action = null;
    target.bt_exit_app = null;
    target.bt_update_now = null;
    target.bt_update = null;
    target.bt_next = null;
  }
}
