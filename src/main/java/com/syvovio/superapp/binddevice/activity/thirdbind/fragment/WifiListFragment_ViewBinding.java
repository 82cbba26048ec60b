/*
 * Connects WifiListFragment's annotated fields and click handler to views in an inflated root. The
 * constructor looks up each required view by id and casts it to the field's type. It routes taps
 * on the hotspot text and the close icon to onViewClicked through debouncing listeners, and unbind
 * reverses this once by nulling the fields and removing the listeners.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class WifiListFragment_ViewBinding implements Unbinder {
  private WifiListFragment target;

  private View tvUsePhoneHotspotView;
  private View ivCloseView;

  /**
   * Utils throws if any of the six ids is missing or has the wrong type. tv_use_phone_hotspot is
   * both a field and a click source, so one lookup serves both.
   */
  @UiThread
  public WifiListFragment_ViewBinding(final WifiListFragment target, View source) {
    this.target = target;

    View view;
    target.ll_saved_wifi = Utils.findRequiredViewAsType(source, R.id.ll_saved_wifi, "field 'll_saved_wifi'", LinearLayout.class);
    target.rv_saved_wifi_list = Utils.findRequiredViewAsType(source, R.id.rv_saved_wifi_list, "field 'rv_saved_wifi_list'", RecyclerView.class);
    target.rv_scan_wifi_list = Utils.findRequiredViewAsType(source, R.id.rv_scan_wifi_list, "field 'rv_scan_wifi_list'", RecyclerView.class);
    target.rv_scan_5g_wifi_list = Utils.findRequiredViewAsType(source, R.id.rv_scan_5g_wifi_list, "field 'rv_scan_5g_wifi_list'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_use_phone_hotspot, "field 'tv_use_phone_hotspot' and method 'onViewClicked'");
    target.tv_use_phone_hotspot = Utils.castView(view, R.id.tv_use_phone_hotspot, "field 'tv_use_phone_hotspot'", TextView.class);
    tvUsePhoneHotspotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
    ivCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WifiListFragment target = this.target;
    // A second unbind call throws because target is cleared on the first; the stored view
    // references let the listeners be removed without going through the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_saved_wifi = null;
    target.rv_saved_wifi_list = null;
    target.rv_scan_wifi_list = null;
    target.rv_scan_5g_wifi_list = null;
    target.tv_use_phone_hotspot = null;

    tvUsePhoneHotspotView.setOnClickListener(null);
    tvUsePhoneHotspotView = null;
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
  }
}
