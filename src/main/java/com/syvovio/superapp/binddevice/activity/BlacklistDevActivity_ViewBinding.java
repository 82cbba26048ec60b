/*
 * Assigns BlacklistDevActivity's list and no-data views by looking up each required id in the
 * given root view. unbind clears both fields only once and throws IllegalStateException on a
 * second call.
 */
package com.syvovio.superapp.binddevice.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class BlacklistDevActivity_ViewBinding implements Unbinder {
  private BlacklistDevActivity target;

  public BlacklistDevActivity_ViewBinding(BlacklistDevActivity target) {
    // Searches the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public BlacklistDevActivity_ViewBinding(BlacklistDevActivity target, View source) {
    this.target = target;

    target.mLvBlacklist = Utils.findRequiredViewAsType(source, R.id.lv_blacklist, "field 'mLvBlacklist'", ListView.class);
    target.mNoData = Utils.findRequiredViewAsType(source, R.id.ll_no_dev, "field 'mNoData'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BlacklistDevActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLvBlacklist = null;
    target.mNoData = null;
  }
}
