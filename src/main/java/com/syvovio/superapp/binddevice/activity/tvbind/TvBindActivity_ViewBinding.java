/*
 * Looks up the views of TvBindActivity's layout by id, casts each one to its expected widget type
 * and stores it in the activity's fields. It also sends clicks on the retry button to the
 * activity's onViewClicked. Construct it only after the layout is set, because every lookup is
 * required and fails on a missing or wrongly typed view. unbind undoes this once, by nulling the
 * fields and detaching the click listener.
 */
package com.syvovio.superapp.binddevice.activity.tvbind;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.view.CircleProgress;

public class TvBindActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value afterwards marks the bindings as cleared.
   */
  private TvBindActivity target;

  /**
   * Keeps the retry button so that unbind can still detach its listener after the activity's field
   * has been nulled.
   */
  private View view7f09008b;

  @UiThread
  public TvBindActivity_ViewBinding(TvBindActivity target) {
    // Uses the window's decor view as the lookup root, so views anywhere in the activity's content
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TvBindActivity_ViewBinding(final TvBindActivity target, View source) {
    this.target = target;

    View view;
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", CircleProgress.class);
    // One lookup serves both the field and the click listener, so the error message names both.
    view = Utils.findRequiredView(source, R.id.bt_retry, "field 'mBtRetry' and method 'onViewClicked'");
    target.mBtRetry = Utils.castView(view, R.id.bt_retry, "field 'mBtRetry'", TextView.class);
    view7f09008b = view;
    // The debouncing listener drops clicks that arrive too close together, so a quick double tap
    // runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mClSwitchContainer = Utils.findRequiredViewAsType(source, R.id.cl_switch_container, "field 'mClSwitchContainer'", ConstraintLayout.class);
    target.mClAddTop = Utils.findRequiredViewAsType(source, R.id.cl_add_top, "field 'mClAddTop'", ConstraintLayout.class);
    target.mClAddBottom = Utils.findRequiredViewAsType(source, R.id.cl_add_bottom, "field 'mClAddBottom'", ConstraintLayout.class);
    target.mClErrorTop = Utils.findRequiredViewAsType(source, R.id.cl_error_top, "field 'mClErrorTop'", ConstraintLayout.class);
    target.mTvErrorCode = Utils.findRequiredViewAsType(source, R.id.tv_error_code, "field 'mTvErrorCode'", TextView.class);
    target.mClErrorBottom = Utils.findRequiredViewAsType(source, R.id.cl_error_bottom, "field 'mClErrorBottom'", ConstraintLayout.class);
    target.mIvAddingAnim = Utils.findRequiredViewAsType(source, R.id.iv_adding_anim, "field 'mIvAddingAnim'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TvBindActivity target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgress = null;
    target.mBtRetry = null;
    target.mClSwitchContainer = null;
    target.mClAddTop = null;
    target.mClAddBottom = null;
    target.mClErrorTop = null;
    target.mTvErrorCode = null;
    target.mClErrorBottom = null;
    target.mIvAddingAnim = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    view7f09008b.setOnClickListener(null);
    view7f09008b = null;
  }
}
