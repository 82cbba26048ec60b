/*
 * Binds CheckFailedResonActivity's reason and contact text views by id from the given root. unbind
 * nulls them only once and throws IllegalStateException if called again.
 */
package com.syvovio.superapp.binddevice.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class CheckFailedResonActivity_ViewBinding implements Unbinder {
  private CheckFailedResonActivity target;

  public CheckFailedResonActivity_ViewBinding(CheckFailedResonActivity target) {
    // Searches the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public CheckFailedResonActivity_ViewBinding(CheckFailedResonActivity target, View source) {
    this.target = target;

    target.FailedReasonTv = Utils.findRequiredViewAsType(source, R.id.failedreason_tv, "field 'FailedReasonTv'", TextView.class);
    target.CallServerTv = Utils.findRequiredViewAsType(source, R.id.callserver_tv, "field 'CallServerTv'", TextView.class);
  }

  @Override
  public void unbind() {
    CheckFailedResonActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.FailedReasonTv = null;
    target.CallServerTv = null;
  }
}
