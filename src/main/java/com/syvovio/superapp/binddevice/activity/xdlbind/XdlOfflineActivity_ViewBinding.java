/*
 * Binds XdlOfflineActivity's back-home button. The constructor finds bt_back_home in the given
 * root, or in the window decor view by default, and attaches a debounced listener that calls
 * clickView. unbind removes that listener and clears both references, and it throws
 * IllegalStateException on a second call.
 */
package com.syvovio.superapp.binddevice.activity.xdlbind;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class XdlOfflineActivity_ViewBinding implements Unbinder {
  private XdlOfflineActivity target;

  private View btBackHomeView;

  public XdlOfflineActivity_ViewBinding(XdlOfflineActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public XdlOfflineActivity_ViewBinding(final XdlOfflineActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bt_back_home, "method 'clickView'");
    btBackHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickView(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // target is cleared on the first unbind, which makes any repeat call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btBackHomeView.setOnClickListener(null);
    btBackHomeView = null;
  }
}
