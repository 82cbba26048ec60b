/*
 * Binds DevManualActivity's four view fields to the views with matching ids, and clears them again
 * on unbind.
 */
package com.syvovio.superapp.binddevice.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class DevManualActivity_ViewBinding implements Unbinder {
  private DevManualActivity target;

  public DevManualActivity_ViewBinding(DevManualActivity target) {
    // With no explicit root, ids are looked up in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public DevManualActivity_ViewBinding(DevManualActivity target, View source) {
    this.target = target;

    // The required lookup fails if a view is missing or has the wrong type, naming the field in
    // the error.
    target.lvDevs = Utils.findRequiredViewAsType(source, R.id.lv_devs, "field 'lvDevs'", ListView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.llNoResult = Utils.findRequiredViewAsType(source, R.id.ll_no_result, "field 'llNoResult'", LinearLayout.class);
    target.tvNoResult = Utils.findRequiredViewAsType(source, R.id.tv_no_result, "field 'tvNoResult'", TextView.class);
  }

  @Override
  public void unbind() {
    DevManualActivity target = this.target;
    // A second unbind throws because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvDevs = null;
    target.etSearch = null;
    target.llNoResult = null;
    target.tvNoResult = null;
  }
}
