/*
 * Binds DevSearchActivity's views by id and wires its clear and search buttons to onViewClicked.
 * The constructor that takes only the activity binds against its decor view, so it must run after
 * the content view is set. unbind reverses the binding exactly once: it nulls the activity's view
 * fields and removes both click listeners so the views no longer reference the activity.
 */
package com.syvovio.superapp.binddevice.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class DevSearchActivity_ViewBinding implements Unbinder {
  private DevSearchActivity target;

  private View ibClearView;

  private View tvSearchView;

  public DevSearchActivity_ViewBinding(DevSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DevSearchActivity_ViewBinding(final DevSearchActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the field when the id is absent or the view
    // has another type, so layout changes must keep these ids and types.
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.lvSearch = Utils.findRequiredViewAsType(source, R.id.lv_search, "field 'lvSearch'", ListView.class);
    target.llNoResult = Utils.findRequiredViewAsType(source, R.id.ll_no_result, "field 'llNoResult'", LinearLayout.class);
    target.tvNoResult = Utils.findRequiredViewAsType(source, R.id.tv_no_result, "field 'tvNoResult'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ib_clear, "field 'ib_clear' and method 'onViewClicked'");
    target.ib_clear = Utils.castView(view, R.id.ib_clear, "field 'ib_clear'", ImageView.class);
    ibClearView = view;
    // DebouncingOnClickListener drops a click that arrives before the main thread re-enables
    // clicks after the previous one, which guards against double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // tv_search gets only a listener and no field. Both buttons share onViewClicked, which
    // receives the clicked view and must tell them apart by its id.
    view = Utils.findRequiredView(source, R.id.tv_search, "method 'onViewClicked'");
    tvSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DevSearchActivity target = this.target;
    // A second unbind call throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSearch = null;
    target.lvSearch = null;
    target.llNoResult = null;
    target.tvNoResult = null;
    target.ib_clear = null;

    ibClearView.setOnClickListener(null);
    ibClearView = null;
    tvSearchView.setOnClickListener(null);
    tvSearchView = null;
  }
}
