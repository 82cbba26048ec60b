/*
 * Connects DeviceBindedActivity to its layout. It finds the hint text and the reset button in the
 * given root view and stores them in the activity's fields. It sends button clicks to
 * onViewClicked through a debouncing listener. unbind may run only once: it clears the fields and
 * the listener.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class DeviceBindedActivity_ViewBinding implements Unbinder {
    private DeviceBindedActivity target;

    private View view7f090330;

    public DeviceBindedActivity_ViewBinding(DeviceBindedActivity target) {
        // With no root view given, it searches the window's decor view, so the layout must already
        // be set.
        this(target, target.getWindow().getDecorView());
    }

    public DeviceBindedActivity_ViewBinding(final DeviceBindedActivity target, View source) {
        this.target = target;

        View view;
        target.mResetHintTextView = Utils.findRequiredViewAsType(source, R.id.reset_hint_textview, "field 'mResetHintTextView'", TextView.class);
        // A single lookup gives both the field value and the click target, and the view is kept so
        // unbind can detach its listener.
        view = Utils.findRequiredView(source, R.id.resetdevice_btn, "field 'mResetDeviceBtn' and method 'onViewClicked'");
        target.mResetDeviceBtn = Utils.castView(view, R.id.resetdevice_btn, "field 'mResetDeviceBtn'", TextView.class);
        view7f090330 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        DeviceBindedActivity target = this.target;
        if (target == null) {
            // A second unbind throws because target was set to null on the first call.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mResetHintTextView = null;
        target.mResetDeviceBtn = null;

        view7f090330.setOnClickListener(null);
        view7f090330 = null;
    }


}
