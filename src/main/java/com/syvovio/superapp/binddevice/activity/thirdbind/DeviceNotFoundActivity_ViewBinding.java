/*
 * Looks up the retry, error-code and error-hint text views of DeviceNotFoundActivity and assigns
 * them to its fields; no listeners are attached here. unbind clears the three fields and throws if
 * it is called a second time.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class DeviceNotFoundActivity_ViewBinding implements Unbinder {
    private DeviceNotFoundActivity target;

    public DeviceNotFoundActivity_ViewBinding(DeviceNotFoundActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public DeviceNotFoundActivity_ViewBinding(DeviceNotFoundActivity target, View source) {
        this.target = target;

        // A missing id or a view that is not a TextView fails the lookup with an exception naming
        // the field.
        target.mRetry = Utils.findRequiredViewAsType(source, R.id.retry, "field 'mRetry'", TextView.class);
        target.mTvErrCode = Utils.findRequiredViewAsType(source, R.id.tv_err_code, "field 'mTvErrCode'", TextView.class);
        target.mTvErrHint = Utils.findRequiredViewAsType(source, R.id.tv_err_hint, "field 'mTvErrHint'", TextView.class);
    }

    @Override
    public void unbind() {
        DeviceNotFoundActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRetry = null;
        target.mTvErrCode = null;
        target.mTvErrHint = null;
    }
}
