/*
 * Attaches debounced click listeners to bt_call_phone and iv_copy_number, and both pass the
 * clicked view to XdlNotFondActivity.clickView, which switches on its id. No fields are bound, so
 * unbind only removes the listeners and drops the held views. It throws if called again.
 */
package com.syvovio.superapp.binddevice.activity.xdlbind;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class XdlNotFondActivity_ViewBinding implements Unbinder {
  private XdlNotFondActivity target;

  private View btCallPhoneView;

  private View ivCopyNumberView;

  public XdlNotFondActivity_ViewBinding(XdlNotFondActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public XdlNotFondActivity_ViewBinding(final XdlNotFondActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bt_call_phone, "method 'clickView'");
    btCallPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_copy_number, "method 'clickView'");
    ivCopyNumberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Guards against a second unbind, since target is cleared right after.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btCallPhoneView.setOnClickListener(null);
    btCallPhoneView = null;
    ivCopyNumberView.setOnClickListener(null);
    ivCopyNumberView = null;
  }
}
