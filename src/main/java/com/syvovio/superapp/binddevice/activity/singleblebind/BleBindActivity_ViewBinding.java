/*
 * Connects the annotated fields of BleBindActivity to views found by id under a root view, which
 * defaults to the window's decor view. Clicks on the retry button reach onViewClicked through a
 * debouncing listener. unbind nulls those fields and removes the listener, and it can run only
 * once.
 */
package com.syvovio.superapp.binddevice.activity.singleblebind;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.view.CircleProgress;

public class BleBindActivity_ViewBinding implements Unbinder {
  private BleBindActivity target;

  private View btRetryView;

  public BleBindActivity_ViewBinding(BleBindActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BleBindActivity_ViewBinding(final BleBindActivity target, View source) {
    this.target = target;

    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", CircleProgress.class);
    View view;
    // The retry view is looked up once and serves both the field and the click listener. It is
    // kept in btRetryView so unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.bt_retry, "field 'mBtRetry' and method 'onViewClicked'");
    target.mBtRetry = Utils.castView(view, R.id.bt_retry, "field 'mBtRetry'", TextView.class);
    btRetryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mClAddTop = Utils.findRequiredViewAsType(source, R.id.cl_add_top, "field 'mClAddTop'", ConstraintLayout.class);
    target.mClAddBottom = Utils.findRequiredViewAsType(source, R.id.cl_add_bottom, "field 'mClAddBottom'", ConstraintLayout.class);
    target.mClErrorTop = Utils.findRequiredViewAsType(source, R.id.cl_error_top, "field 'mClErrorTop'", ConstraintLayout.class);
    target.mClErrorBottom = Utils.findRequiredViewAsType(source, R.id.cl_error_bottom, "field 'mClErrorBottom'", ConstraintLayout.class);
    target.mIvAddingAnim = Utils.findRequiredViewAsType(source, R.id.iv_adding_anim, "field 'mIvAddingAnim'", ImageView.class);
  }

  @Override
  public void unbind() {
    BleBindActivity target = this.target;
    // A second call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgress = null;
    target.mBtRetry = null;
    target.mClAddTop = null;
    target.mClAddBottom = null;
    target.mClErrorTop = null;
    target.mClErrorBottom = null;
    target.mIvAddingAnim = null;

    btRetryView.setOnClickListener(null);
    btRetryView = null;
  }
}
