/*
 * Connects ConnectFamilyWifiActivity's Wi-Fi form views to views found by id. These include the
 * hint, network name, password field and checkboxes, warning labels, scroll container and
 * no-connection panel. Clicks on five views all go to the single method clickMethod. Each
 * clickable view is stored in its own field so unbind can remove its listener. Only bt_next is
 * also assigned to the activity, as mTvNext; the other four are looked up only to attach
 * listeners. clickMethod receives the tapped view, which is the only thing that tells the five
 * sources apart.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class ConnectFamilyWifiActivity_ViewBinding implements Unbinder {
    private ConnectFamilyWifiActivity target;

    private View view7f090089;
    private View view7f0904d6;
    private View view7f090411;
    private View view7f0904f0;
    private View view7f090438;

    public ConnectFamilyWifiActivity_ViewBinding(ConnectFamilyWifiActivity target) {
        // The decor view is the root of the activity's view tree, so ids anywhere on the screen
        // are found.
        this(target, target.getWindow().getDecorView());
    }

    public ConnectFamilyWifiActivity_ViewBinding(final ConnectFamilyWifiActivity target, View source) {
        this.target = target;

        View view;
        // All lookups are required. A missing id or wrong type throws IllegalStateException during
        // construction, and the clickable views below are looked up after these fields, so their
        // listeners are not attached yet.
        target.mTvConnectHint = Utils.findRequiredViewAsType(source, R.id.tv_connect_hint, "field 'mTvConnectHint'", TextView.class);
        target.mIvWifi = Utils.findRequiredViewAsType(source, R.id.iv_wifi, "field 'mIvWifi'", ImageView.class);
        target.mTvWifiname = Utils.findRequiredViewAsType(source, R.id.tv_wifiname, "field 'mTvWifiname'", TextView.class);
        target.mTvNopwd = Utils.findRequiredViewAsType(source, R.id.tv_nopwd, "field 'mTvNopwd'", TextView.class);
        target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
        target.mCbShowPasswod = Utils.findRequiredViewAsType(source, R.id.cb_show_passwod, "field 'mCbShowPasswod'", CheckBox.class);
        target.mLlPwd = Utils.findRequiredViewAsType(source, R.id.ll_pwd, "field 'mLlPwd'", LinearLayout.class);
        target.mCbPassword = Utils.findRequiredViewAsType(source, R.id.cb_password, "field 'mCbPassword'", CheckBox.class);
        target.mLlSavepwd = Utils.findRequiredViewAsType(source, R.id.ll_savepwd, "field 'mLlSavepwd'", LinearLayout.class);
        target.mLlShowPassword = Utils.findRequiredViewAsType(source, R.id.ll_show_password, "field 'mLlShowPassword'", LinearLayout.class);
        target.mTvLowSign = Utils.findRequiredViewAsType(source, R.id.tv_low_sign, "field 'mTvLowSign'", TextView.class);
        target.mTv5GWifi = Utils.findRequiredViewAsType(source, R.id.tv_wifi_5g, "field 'mTv5GWifi'", TextView.class);
        target.mTvHasBlank = Utils.findRequiredViewAsType(source, R.id.tv_has_blank, "field 'mTvHasBlank'", TextView.class);
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", NestedScrollView.class);
        target.mContentView = Utils.findRequiredViewAsType(source, R.id.cl_content, "field 'mContentView'", ConstraintLayout.class);
        target.mClWifiInfo = Utils.findRequiredViewAsType(source, R.id.cl_wifi_info, "field 'mClWifiInfo'", ConstraintLayout.class);
        target.mLlNoConnWifi = Utils.findRequiredViewAsType(source, R.id.ll_no_conn_wifi, "field 'mLlNoConnWifi'", LinearLayout.class);
        // The bt_next view serves as both the mTvNext field and a click source, so it is cast
        // before the listener is set.
        view = Utils.findRequiredView(source, R.id.bt_next, "field 'mTvNext' and method 'clickMethod'");
        target.mTvNext = Utils.castView(view, R.id.bt_next, "field 'mTvNext'", TextView.class);
        view7f090089 = view;
        // Debouncing drops a repeat tap that arrives before the previous click is handled, so
        // clickMethod runs once for a quick double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickMethod(v);
            }
        });
        // There is no field for this view, so the error text names only the method. The view is
        // kept solely so unbind can reach it.
        view = Utils.findRequiredView(source, R.id.tv_switch_wifi, "method 'clickMethod'");
        view7f0904d6 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickMethod(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_5G_help, "method 'clickMethod'");
        view7f090411 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickMethod(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_use_hotspot, "method 'clickMethod'");
        view7f0904f0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickMethod(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_conn_wifi, "method 'clickMethod'");
        view7f090438 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickMethod(v);
            }
        });
    }

    @Override
    public void unbind() {
        ConnectFamilyWifiActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields are released sends any second call to the guard.
        this.target = null;

        target.mTvConnectHint = null;
        target.mIvWifi = null;
        target.mTvWifiname = null;
        target.mTvNopwd = null;
        target.mEtPassword = null;
        target.mCbShowPasswod = null;
        target.mLlPwd = null;
        target.mCbPassword = null;
        target.mLlSavepwd = null;
        target.mLlShowPassword = null;
        target.mTvLowSign = null;
        target.mTv5GWifi = null;
        target.mTvHasBlank = null;
        target.mScrollView = null;
        target.mContentView = null;
        target.mClWifiInfo = null;
        target.mLlNoConnWifi = null;
        target.mTvNext = null;

        // Each anonymous listener captures target, so all five must be detached to release the
        // activity. Nulling each field afterwards drops the binding's own hold on the views.
        view7f090089.setOnClickListener(null);
        view7f090089 = null;
        view7f0904d6.setOnClickListener(null);
        view7f0904d6 = null;
        view7f090411.setOnClickListener(null);
        view7f090411 = null;
        view7f0904f0.setOnClickListener(null);
        view7f0904f0 = null;
        view7f090438.setOnClickListener(null);
        view7f090438 = null;
    }
}
