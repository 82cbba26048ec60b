/*
 * Connects XdlBindActivity's annotated view fields and click handler to views in its layout. The
 * constructor looks up each required view by id and assigns five fields. It also installs
 * debouncing click listeners on bt_done, bt_know and iv_close, and all three forward the clicked
 * view to clickView, which switches on its id. unbind reverses all of this by clearing the fields
 * and the listeners. It works only once.
 */
package com.syvovio.superapp.binddevice.activity.xdlbind;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class XdlBindActivity_ViewBinding implements Unbinder {
  private XdlBindActivity target;

  private View btDoneView;

  private View btKnowView;

  private View ivCloseView;

  public XdlBindActivity_ViewBinding(XdlBindActivity target) {
    // The one-argument form searches the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public XdlBindActivity_ViewBinding(final XdlBindActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type; the quoted
    // string names the field in that error.
    target.cl_xdl_success = Utils.findRequiredViewAsType(source, R.id.cl_xdl_success, "field 'cl_xdl_success'", ConstraintLayout.class);
    target.tv_result = Utils.findRequiredViewAsType(source, R.id.tv_result, "field 'tv_result'", TextView.class);
    target.tv_model = Utils.findRequiredViewAsType(source, R.id.tv_model, "field 'tv_model'", TextView.class);
    target.cl_first_use = Utils.findRequiredViewAsType(source, R.id.cl_first_use, "field 'cl_first_use'", ConstraintLayout.class);
    target.ll_xdl_devs = Utils.findRequiredViewAsType(source, R.id.ll_xdl_devs, "field 'll_xdl_devs'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.bt_done, "method 'clickView'");
    btDoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_know, "method 'clickView'");
    btKnowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'clickView'");
    ivCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
  }

  @Override
  public void unbind() {
    XdlBindActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cl_xdl_success = null;
    target.tv_result = null;
    target.tv_model = null;
    target.cl_first_use = null;
    target.ll_xdl_devs = null;

    btDoneView.setOnClickListener(null);
    btDoneView = null;
    btKnowView.setOnClickListener(null);
    btKnowView = null;
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
  }
}
