/*
 * Connects WifiManagerFragment's view fields to a given root view and routes taps on seven views
 * to the fragment's single onViewClicked(View) method. It fills fifteen fields. Four of the
 * clickable views are also fields, while img_close, ll_show_pwd and blank are bound only for their
 * clicks. Each clickable view is kept here so unbind can detach its listener; after unbind the
 * fragment's fields are null and a second unbind throws.
 */
package com.syvovio.superapp.binddevice.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.login.view.ErrorTipView;

public class WifiManagerFragment_ViewBinding implements Unbinder {
  private WifiManagerFragment target;

  /**
   * These seven references exist only so unbind can remove the click listeners set in the
   * constructor.
   */
  private View mClearView;

  private View mDelWifiView;

  private View mSaveWifiView;

  private View mWifiChangeView;

  private View mImgCloseView;

  private View mLlShowPwdView;

  private View mBlankView;

  @UiThread
  public WifiManagerFragment_ViewBinding(final WifiManagerFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: the view is found as a plain View, then cast for the field,
    // and the uncast reference is kept for unbinding.
    View view;
    target.mTvActionTitle = Utils.findRequiredViewAsType(source, R.id.tv_action_title, "field 'mTvActionTitle'", TextView.class);
    target.mTvWifiName = Utils.findRequiredViewAsType(source, R.id.tv_wifi_name, "field 'mTvWifiName'", TextView.class);
    target.mLl5gHint = Utils.findRequiredViewAsType(source, R.id.tv_5g_hint, "field 'mLl5gHint'", ErrorTipView.class);
    target.mTvLowSign = Utils.findRequiredViewAsType(source, R.id.tv_low_sign, "field 'mTvLowSign'", TextView.class);
    target.mLlWifiPwd = Utils.findRequiredViewAsType(source, R.id.ll_wifi_pwd, "field 'mLlWifiPwd'", LinearLayout.class);
    target.mEtWifiPwd = Utils.findRequiredViewAsType(source, R.id.et_wifi_pwd, "field 'mEtWifiPwd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_clear, "field 'mIvClear' and method 'onViewClicked'");
    target.mIvClear = Utils.castView(view, R.id.iv_clear, "field 'mIvClear'", ImageView.class);
    mClearView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks; all seven handlers call the same
    // method, so onViewClicked must tell them apart by the id of v.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The CheckBox gets a field here but no click handler.
    target.mCbShowPwd = Utils.findRequiredViewAsType(source, R.id.cb_show_pwd, "field 'mCbShowPwd'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.tv_del_wifi, "field 'mTvDelWifi' and method 'onViewClicked'");
    target.mTvDelWifi = Utils.castView(view, R.id.tv_del_wifi, "field 'mTvDelWifi'", TextView.class);
    mDelWifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_save_wifi, "field 'mTvSaveWifi' and method 'onViewClicked'");
    target.mTvSaveWifi = Utils.castView(view, R.id.tv_save_wifi, "field 'mTvSaveWifi'", TextView.class);
    mSaveWifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvPwdHint = Utils.findRequiredViewAsType(source, R.id.tv_pwd_hint, "field 'mTvPwdHint'", ErrorTipView.class);
    view = Utils.findRequiredView(source, R.id.tv_wifi_change, "field 'mTvWifiChange' and method 'onViewClicked'");
    target.mTvWifiChange = Utils.castView(view, R.id.tv_wifi_change, "field 'mTvWifiChange'", TextView.class);
    mWifiChangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mRvWifiList = Utils.findRequiredViewAsType(source, R.id.rv_wifi_list, "field 'mRvWifiList'", RecyclerView.class);
    target.mRvWifiList5G = Utils.findRequiredViewAsType(source, R.id.rv_wifi_list_5g, "field 'mRvWifiList5G'", RecyclerView.class);
    target.mSvWifiList = Utils.findRequiredViewAsType(source, R.id.sv_wifi_list, "field 'mSvWifiList'", NestedScrollView.class);
    // The fragment has no field for this view, so the error message names only the method.
    view = Utils.findRequiredView(source, R.id.img_close, "method 'onViewClicked'");
    mImgCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_show_pwd, "method 'onViewClicked'");
    mLlShowPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.blank, "method 'onViewClicked'");
    mBlankView = view;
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
    WifiManagerFragment target = this.target;
    // Nulling target first makes a repeated unbind fail fast rather than clear state that is
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvActionTitle = null;
    target.mTvWifiName = null;
    target.mLl5gHint = null;
    target.mTvLowSign = null;
    target.mLlWifiPwd = null;
    target.mEtWifiPwd = null;
    target.mIvClear = null;
    target.mCbShowPwd = null;
    target.mTvDelWifi = null;
    target.mTvSaveWifi = null;
    target.mTvPwdHint = null;
    target.mTvWifiChange = null;
    target.mRvWifiList = null;
    target.mRvWifiList5G = null;
    target.mSvWifiList = null;

    // Removing the listeners drops the anonymous handlers, each of which captures target; without
    // this the views would keep the fragment reachable for as long as they live.
    mClearView.setOnClickListener(null);
    mClearView = null;
    mDelWifiView.setOnClickListener(null);
    mDelWifiView = null;
    mSaveWifiView.setOnClickListener(null);
    mSaveWifiView = null;
    mWifiChangeView.setOnClickListener(null);
    mWifiChangeView = null;
    mImgCloseView.setOnClickListener(null);
    mImgCloseView = null;
    mLlShowPwdView.setOnClickListener(null);
    mLlShowPwdView = null;
    mBlankView.setOnClickListener(null);
    mBlankView = null;
  }
}
