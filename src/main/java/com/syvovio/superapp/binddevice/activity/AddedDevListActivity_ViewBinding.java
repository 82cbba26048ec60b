/*
 * Connects AddedDevListActivity's bound fields and back button to its layout. The constructor
 * looks up each required view by id, assigns it to the activity, and registers a debounced
 * listener that forwards back-button taps to onViewClicked. unbind reverses this only once,
 * nulling the fields and removing the listener, and a second call throws IllegalStateException.
 */
package com.syvovio.superapp.binddevice.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class AddedDevListActivity_ViewBinding implements Unbinder {
  private AddedDevListActivity target;

  /**
   * Kept so unbind can detach the click listener.
   */
  private View ibBackView;

  public AddedDevListActivity_ViewBinding(AddedDevListActivity target) {
    // Uses the window's decor view as the search root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public AddedDevListActivity_ViewBinding(final AddedDevListActivity target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.mLlNoData = Utils.findRequiredViewAsType(source, R.id.ll_no_data, "field 'mLlNoData'", LinearLayout.class);
    target.mLlAddedDevList = Utils.findRequiredViewAsType(source, R.id.ll_added_dev_list, "field 'mLlAddedDevList'", LinearLayout.class);
    target.mLvAddedDev = Utils.findRequiredViewAsType(source, R.id.lv_added_dev, "field 'mLvAddedDev'", ListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ib_back, "method 'onViewClicked'");
    ibBackView = view;
    // Drops rapid repeat taps before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AddedDevListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.mLlNoData = null;
    target.mLlAddedDevList = null;
    target.mLvAddedDev = null;

    ibBackView.setOnClickListener(null);
    ibBackView = null;
  }
}
