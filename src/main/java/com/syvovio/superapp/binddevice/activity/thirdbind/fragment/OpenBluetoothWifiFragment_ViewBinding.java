/*
 * Binds OpenBluetoothWifiFragment's views: the constructor looks up five views in the inflated
 * layout, stores them in the fragment's fields and gives the three buttons debounced listeners
 * that all call clickMethod. unbind reverses this and may run only once per binding.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class OpenBluetoothWifiFragment_ViewBinding implements Unbinder {

    private OpenBluetoothWifiFragment target;

    /**
     * Kept separately from the fragment fields so that unbind can still remove the listeners after
     * clearing those fields.
     */
    private View view7f090083;
    private View view7f090084;
    private View view7f090089;

    @UiThread
    public OpenBluetoothWifiFragment_ViewBinding(OpenBluetoothWifiFragment target, View source) {
        this.target = target;

        // Throws if the id is absent or the view is not a TextView; the quoted text names the
        // field in that message.
        target.mTvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvTip'", TextView.class);
        target.mTvTipMoreinfo = Utils.findRequiredViewAsType(source, R.id.tv_tip_moreinfo, "field 'mTvTipMoreinfo'", TextView.class);
        View view;
        // Looked up and cast in two steps so that the same reference serves as the field, the
        // stored view and the listener host.
        view = Utils.findRequiredView(source, R.id.bt_cancle, "field 'mBtCancle' and method 'clickMethod'");
        target.mBtCancle = Utils.castView(view, R.id.bt_cancle, "field 'mBtCancle'", Button.class);
        view7f090083 = view;
        // The debouncing listener ignores clicks that come before the previous debounced click's
        // re-enable post runs, so a fast double tap calls clickMethod once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickMethod(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_next, "field 'mBtNext' and method 'clickMethod'");
        target.mBtNext = Utils.castView(view, R.id.bt_next, "field 'mBtNext'", Button.class);
        view7f090089 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickMethod(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.bt_close, "field 'mBtClose' and method 'clickMethod'");
        target.mBtClose = Utils.castView(view, R.id.bt_close, "field 'mBtClose'", ImageView.class);
        view7f090084 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickMethod(view);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy lets this.target be cleared first while the fragment's fields can still
        // be reached.
        OpenBluetoothWifiFragment target = this.target;
        // A second unbind call throws here, since target was set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvTip = null;
        target.mTvTipMoreinfo = null;
        target.mBtCancle = null;
        target.mBtNext = null;
        target.mBtClose = null;

        // Removing the listeners stops any later tap from reaching the fragment.
        view7f090083.setOnClickListener(null);
        view7f090083 = null;
        view7f090089.setOnClickListener(null);
        view7f090089 = null;
        view7f090084.setOnClickListener(null);
        view7f090084 = null;
    }
}
