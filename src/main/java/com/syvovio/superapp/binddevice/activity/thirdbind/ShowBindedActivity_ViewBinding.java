/*
 * Binds ShowBindedActivity's rebind and tip text views from the layout and sends rebind taps to
 * onViewClicked. unbind releases them and may run only once.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class ShowBindedActivity_ViewBinding implements Unbinder {
  private ShowBindedActivity target;

  private View tvRebindView;

  public ShowBindedActivity_ViewBinding(ShowBindedActivity target) {
    // Searches the window decor view when no source view is given.
    this(target, target.getWindow().getDecorView());
  }

  public ShowBindedActivity_ViewBinding(final ShowBindedActivity target, View source) {
    this.target = target;

    View view = Utils.findRequiredView(source, R.id.tv_rebind, "field 'mTvRebind' and method 'onViewClicked'");
    target.mTvRebind = Utils.castView(view, R.id.tv_rebind, "field 'mTvRebind'", TextView.class);
    tvRebindView = view;
    // Debounced so a quick double tap on rebind reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvTip'", TextView.class);
  }

  @Override
  public void unbind() {
    ShowBindedActivity target = this.target;
    // Calling unbind a second time throws rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvRebind = null;
    target.mTvTip = null;

    // Removing the listener drops its reference to the activity.
    tvRebindView.setOnClickListener(null);
    tvRebindView = null;
  }
}
