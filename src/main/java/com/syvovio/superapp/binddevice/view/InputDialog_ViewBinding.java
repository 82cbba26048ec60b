/*
 * Binds an InputDialog's title, input field and three buttons, and routes clicks on the clear,
 * cancel and confirm views to the dialog's single onViewClicked(View), which has to tell them
 * apart by the view it receives. The three views are also kept here so unbind can remove the
 * listeners it attached. unbind must be called once, after construction.
 */
package com.syvovio.superapp.binddevice.view;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class InputDialog_ViewBinding implements Unbinder {
  private InputDialog target;

  /**
   * Kept apart from target.clearContent because unbind nulls that field before it detaches this
   * listener.
   */
  private View mClearContentView;

  private View mCancelView;

  private View mConfirmView;

  @UiThread
  public InputDialog_ViewBinding(InputDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InputDialog_ViewBinding(final InputDialog target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'etContent'", EditText.class);
    // Finding and casting are split so the raw view can be stored and given a listener. The
    // description names both the field and the method for the error raised when the id is missing.
    view = Utils.findRequiredView(source, R.id.clear_content, "field 'clearContent' and method 'onViewClicked'");
    target.clearContent = Utils.castView(view, R.id.clear_content, "field 'clearContent'", ImageView.class);
    mClearContentView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before the first click's
    // handling has been posted back, so a quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    mCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm, "field 'tvConfirm' and method 'onViewClicked'");
    target.tvConfirm = Utils.castView(view, R.id.tv_confirm, "field 'tvConfirm'", TextView.class);
    mConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InputDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.etContent = null;
    target.clearContent = null;
    target.tvCancel = null;
    target.tvConfirm = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which capture
    // the dialog.
    mClearContentView.setOnClickListener(null);
    mClearContentView = null;
    mCancelView.setOnClickListener(null);
    mCancelView = null;
    mConfirmView.setOnClickListener(null);
    mConfirmView = null;
  }
}
