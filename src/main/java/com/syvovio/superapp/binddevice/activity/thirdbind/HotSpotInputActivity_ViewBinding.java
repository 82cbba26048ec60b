/*
 * Connects HotSpotInputActivity to its layout: the constructor looks up each view by ID into the
 * activity's fields and puts a debounced click listener on the next button that calls
 * onViewClicked, and unbind clears all of it. The required lookup variants are used, so a missing
 * view or wrong type fails during binding instead of leaving a null field.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class HotSpotInputActivity_ViewBinding implements Unbinder {
    private HotSpotInputActivity target;
    private View btNextView;

    /**
     * Uses the window's decor view as the root for every lookup.
     */
    public HotSpotInputActivity_ViewBinding(HotSpotInputActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public HotSpotInputActivity_ViewBinding(final HotSpotInputActivity target, View source) {
        this.target = target;

        target.mCbShowPasswod = Utils.findRequiredViewAsType(source, R.id.cb_show_passwod, "field 'mCbShowPasswod'", CheckBox.class);
        target.mLlShowPassword = Utils.findRequiredViewAsType(source, R.id.ll_show_password, "field 'mLlShowPassword'", LinearLayout.class);
        target.mCbPassword = Utils.findRequiredViewAsType(source, R.id.cb_password, "field 'mCbPassword'", CheckBox.class);
        target.mEtHotspotName = Utils.findRequiredViewAsType(source, R.id.et_hotspot_name, "field 'mEtHotspotName'", EditText.class);
        target.mEtHotspotPwd = Utils.findRequiredViewAsType(source, R.id.et_hotspot_pwd, "field 'mEtHotspotPwd'", EditText.class);
        target.mIv5g = Utils.findRequiredViewAsType(source, R.id.iv_5g, "field 'mIv5g'", ImageView.class);
        target.mTvConnectHint = Utils.findRequiredViewAsType(source, R.id.tv_connect_hint, "field 'mTvConnectHint'", TextView.class);
        target.mViewArea = Utils.findRequiredView(source, R.id.view_area, "field 'mViewArea'");
        View view;
        // The button is kept in btNextView only so unbind can remove its listener; it is not
        // stored on the activity.
        view = Utils.findRequiredView(source, R.id.bt_next, "method 'onViewClicked'");
        btNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    /**
     * A second call throws, since target is nulled on the first; clearing the fields and the
     * listener drops this object's references to the views.
     */
    @Override
    public void unbind() {
        HotSpotInputActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mCbShowPasswod = null;
        target.mLlShowPassword = null;
        target.mCbPassword = null;
        target.mEtHotspotName = null;
        target.mEtHotspotPwd = null;
        target.mIv5g = null;
        target.mTvConnectHint = null;
        target.mViewArea = null;

        btNextView.setOnClickListener(null);
        btNextView = null;
    }
}
