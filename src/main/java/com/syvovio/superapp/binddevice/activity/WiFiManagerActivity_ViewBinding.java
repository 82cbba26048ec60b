/*
 * Binds WiFiManagerActivity's has-Wi-Fi and no-Wi-Fi panels and its swipe list, and routes both
 * add-Wi-Fi buttons to onViewClicked. The single-argument constructor uses the decor view, so the
 * content view must already be set. unbind may run only once; it clears the three view fields and
 * both listeners.
 */
package com.syvovio.superapp.binddevice.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class WiFiManagerActivity_ViewBinding implements Unbinder {
  private WiFiManagerActivity target;

  private View tvAddWifiView;

  private View tvAddWifi2View;

  public WiFiManagerActivity_ViewBinding(WiFiManagerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WiFiManagerActivity_ViewBinding(final WiFiManagerActivity target, View source) {
    this.target = target;

    View view;
    target.mLlHasWifi = Utils.findRequiredViewAsType(source, R.id.ll_has_wifi, "field 'mLlHasWifi'", LinearLayout.class);
    target.mLlNoWifi = Utils.findRequiredViewAsType(source, R.id.ll_no_wifi, "field 'mLlNoWifi'", LinearLayout.class);
    target.mSwipeRv = Utils.findRequiredViewAsType(source, R.id.swipe_rv, "field 'mSwipeRv'", SwipeRecyclerView.class);
    // The two add buttons, one per panel, share one handler that receives the clicked view, so it
    // can tell them apart by id.
    view = Utils.findRequiredView(source, R.id.tv_add_wifi, "method 'onViewClicked'");
    tvAddWifiView = view;
    // Debouncing drops a second tap delivered before the main thread re-enables clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_add_wifi2, "method 'onViewClicked'");
    tvAddWifi2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    WiFiManagerActivity target = this.target;
    // Throws if the binding was already cleared, so each binding must be paired with exactly one
    // unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLlHasWifi = null;
    target.mLlNoWifi = null;
    target.mSwipeRv = null;

    tvAddWifiView.setOnClickListener(null);
    tvAddWifiView = null;
    tvAddWifi2View.setOnClickListener(null);
    tvAddWifi2View = null;
  }
}
