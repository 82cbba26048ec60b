/*
 * Connects ManualConnectAPActivity to its layout. The constructor looks up each bound view in the
 * source view, casts it into the matching activity field, and routes clicks on five views to
 * onViewClicked through debouncing listeners. unbind reverses this by nulling the fields and
 * removing the listeners, and it may run only once per binding.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class ManualConnectAPActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind. A null here marks the binding as already released.
   */
  private ManualConnectAPActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners after the activity fields
   * have been nulled.
   */
  private View btNextView;
  private View ivHelpView;
  private View tvNotFindView;
  private View tvConfirmConnWifiView;
  private View btnCopyView;

  public ManualConnectAPActivity_ViewBinding(ManualConnectAPActivity target) {
    // With no explicit source view, the activity's window decor view is searched, so the content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ManualConnectAPActivity_ViewBinding(final ManualConnectAPActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // message names the field.
    target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvTip'", TextView.class);
    target.mTvConnectHint = Utils.findRequiredViewAsType(source, R.id.tv_connect_hint, "field 'mTvConnectHint'", TextView.class);
    target.mTvSn = Utils.findRequiredViewAsType(source, R.id.tv_sn, "field 'mTvSn'", TextView.class);
    // A view with both a field and a click handler is looked up once, then cast for the field and
    // given the listener on the same reference.
    View view = Utils.findRequiredView(source, R.id.bt_next, "field 'mBtNext' and method 'onViewClicked'");
    target.mBtNext = Utils.castView(view, R.id.bt_next, "field 'mBtNext'", TextView.class);
    btNextView = view;
    // The debouncing listener ignores a tap that follows too closely on another, so a double tap
    // on Next reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvSn1 = Utils.findRequiredViewAsType(source, R.id.tv_sn1, "field 'mTvSn1'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_help, "field 'mIvHelp' and method 'onViewClicked'");
    target.mIvHelp = Utils.castView(view, R.id.iv_help, "field 'mIvHelp'", ImageView.class);
    ivHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvPwd = Utils.findRequiredViewAsType(source, R.id.tv_pwd, "field 'mTvPwd'", TextView.class);
    target.mTvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'mTvTips'", TextView.class);
    target.mIvPwd = Utils.findRequiredViewAsType(source, R.id.iv_pwd, "field 'mIvPwd'", ImageView.class);
    target.mLlDevPwd = Utils.findRequiredViewAsType(source, R.id.ll_dev_pwd, "field 'mLlDevPwd'", LinearLayout.class);
    target.mTvUnknownPwdHint = Utils.findRequiredViewAsType(source, R.id.tv_unknown_pwd_hint, "field 'mTvUnknownPwdHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_not_find, "field 'mTvNotFind' and method 'onViewClicked'");
    target.mTvNotFind = Utils.castView(view, R.id.tv_not_find, "field 'mTvNotFind'", TextView.class);
    tvNotFindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_confirm_conn_wifi, "field 'mTvConfirmConnWiFi' and method 'onViewClicked'");
    target.mTvConfirmConnWiFi = Utils.castView(view, R.id.tv_confirm_conn_wifi, "field 'mTvConfirmConnWiFi'", TextView.class);
    tvConfirmConnWifiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mHasConnectWifi = Utils.findRequiredViewAsType(source, R.id.ll_has_connect_wifi, "field 'mHasConnectWifi'", LinearLayout.class);
    // btn_copy has no field in the activity, only the click handler, so only its view reference is
    // stored.
    view = Utils.findRequiredView(source, R.id.btn_copy, "method 'onViewClicked'");
    btnCopyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ManualConnectAPActivity target = this.target;
    // A second unbind throws instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTip = null;
    target.mTvConnectHint = null;
    target.mTvSn = null;
    target.mBtNext = null;
    target.mTvSn1 = null;
    target.mIvHelp = null;
    target.mTvPwd = null;
    target.mTvTips = null;
    target.mIvPwd = null;
    target.mLlDevPwd = null;
    target.mTvUnknownPwdHint = null;
    target.mTvNotFind = null;
    target.mTvConfirmConnWiFi = null;
    target.mHasConnectWifi = null;

    // The listeners hold the activity through target, so removing them drops those references.
    btNextView.setOnClickListener(null);
    btNextView = null;
    ivHelpView.setOnClickListener(null);
    ivHelpView = null;
    tvNotFindView.setOnClickListener(null);
    tvNotFindView = null;
    tvConfirmConnWifiView.setOnClickListener(null);
    tvConfirmConnWifiView = null;
    btnCopyView.setOnClickListener(null);
    btnCopyView = null;
  }
}
