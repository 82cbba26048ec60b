/*
 * Assigns seven image and text fields of ConnectAPHelpActivity from views found by id. It attaches
 * no click handlers, so it holds no view references of its own. unbind nulls each field and the
 * target, and a second call throws IllegalStateException.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class ConnectAPHelpActivity_ViewBinding implements Unbinder {
    private ConnectAPHelpActivity target;

    public ConnectAPHelpActivity_ViewBinding(ConnectAPHelpActivity target) {
        // The decor view root lets the lookups search the activity's whole window.
        this(target, target.getWindow().getDecorView());
    }

    public ConnectAPHelpActivity_ViewBinding(ConnectAPHelpActivity target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException if the id is missing or the view has another
        // type. Construction therefore fails unless the layout holds all seven ids.
        target.mIvAirConditioner = Utils.findRequiredViewAsType(source, R.id.iv_airConditioner, "field 'mIvAirConditioner'", ImageView.class);
        target.mIvRefrigerator = Utils.findRequiredViewAsType(source, R.id.iv_refrigerator, "field 'mIvRefrigerator'", ImageView.class);
        target.mIvWasher = Utils.findRequiredViewAsType(source, R.id.iv_washer, "field 'mIvWasher'", ImageView.class);
        target.mTvFindsn = Utils.findRequiredViewAsType(source, R.id.tv_findsn, "field 'mTvFindsn'", TextView.class);
        target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvTip'", TextView.class);
        target.mTvSign = Utils.findRequiredViewAsType(source, R.id.tv_wifi_sign, "field 'mTvSign'", TextView.class);
        target.mTvSignTip = Utils.findRequiredViewAsType(source, R.id.tv_wifi_sign_tip, "field 'mTvSignTip'", TextView.class);
    }

    @Override
    public void unbind() {
        ConnectAPHelpActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target first makes any repeated unbind fail at the guard rather than touch the
        // fields again.
        this.target = null;

        target.mIvAirConditioner = null;
        target.mIvRefrigerator = null;
        target.mIvWasher = null;
        target.mTvFindsn = null;
        target.mTvTip = null;
        target.mTvSign = null;
        target.mTvSignTip = null;
    }
}
