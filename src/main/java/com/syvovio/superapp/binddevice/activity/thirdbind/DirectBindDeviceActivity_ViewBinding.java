/*
 * Assigns DirectBindDeviceActivity's device icon, name, model and add-button views from its
 * layout, and nulls them again in unbind(). No listeners are set here; the add button's click is
 * attached by the activity's own bindEvent.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;

public class DirectBindDeviceActivity_ViewBinding implements Unbinder {
    private DirectBindDeviceActivity target;

    public DirectBindDeviceActivity_ViewBinding(DirectBindDeviceActivity target) {
        // Searches the window's decor view, so any id in the activity's whole view tree can be
        // found.
        this(target, target.getWindow().getDecorView());
    }

    public DirectBindDeviceActivity_ViewBinding(DirectBindDeviceActivity target, View source) {
        this.target = target;

        // 将ImageView控件关联到DirectBindDeviceActivity中的iv_dev_icon成员
        target.iv_dev_icon = Utils.findRequiredViewAsType(source, R.id.iv_dev_icon, "field 'iv_dev_icon'", ImageView.class);
        // 将TextView控件关联到DirectBindDeviceActivity中的tv_name成员
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
        // 将TextView控件关联到DirectBindDeviceActivity中的tv_model成员
        target.tv_model = Utils.findRequiredViewAsType(source, R.id.tv_model, "field 'tv_model'", TextView.class);
        // 将TextView控件关联到DirectBindDeviceActivity中的iv_add成员
        target.iv_add = Utils.findRequiredViewAsType(source, R.id.iv_add, "field 'iv_add'", TextView.class);
    }

    @Override
    public void unbind() {
        DirectBindDeviceActivity target = this.target;
        // A second unbind() fails here because target is already null.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Cleared before the fields, so any later unbind() call throws.
        this.target = null;

        target.iv_dev_icon = null;
        target.tv_name = null;
        target.tv_model = null;
        target.iv_add = null;
    }
}
