/*
 * Wires DeviceOptionActivity's room list, name field, clear icon and error tip view to its fields
 * when constructed, and routes taps on the clear icon and on the next button to the activity's
 * single onViewClicked(View), which can tell the two apart by the view passed in. Each lookup
 * fails at once if its id is missing from the layout. The two clickable views are also kept here,
 * so that unbind() can detach their listeners after nulling the activity's fields.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.login.view.ErrorTipView;

public class DeviceOptionActivity_ViewBinding implements Unbinder {
    /**
     * Holds the bound activity until unbind(); null afterwards marks the bindings as already
     * cleared.
     */
    private DeviceOptionActivity target;

    /**
     * Kept only so unbind() can remove the clear_input listener; the same goes for the field below
     * with bt_next.
     */
    private View view7f0900ee;

    private View view7f090089;

    public DeviceOptionActivity_ViewBinding(DeviceOptionActivity target) {
        // Uses the window's decor view as the search root, so any id in the activity's whole view
        // tree can be found.
        this(target, target.getWindow().getDecorView());
    }

    public DeviceOptionActivity_ViewBinding(final DeviceOptionActivity target, View source) {
        this.target = target;
        View view;
        // 将RecyclerView控件关联到DeviceOptionActivity中的rv_rooms成员
        target.rv_rooms = Utils.findRequiredViewAsType(source, R.id.rv_rooms, "field 'rv_rooms'", RecyclerView.class);
        // 将EditText编辑框控件关联到DeviceOptionActivity中的mEtDeviceName成员
        target.mEtDeviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'mEtDeviceName'", EditText.class);
        // 将ImageView图片关联到DeviceOptionActivity中clearButton成员
        view = Utils.findRequiredView(source, R.id.clear_input, "field 'clearButton' and method 'onViewClicked'");
        // Casts the view already found for the click binding, so the field and the listener refer
        // to one instance; fails if it is not an ImageView.
        target.clearButton = Utils.castView(view, R.id.clear_input, "field 'clearButton'", ImageView.class);
        view7f0900ee = view;
        // 点击 clear_input 回调
        view.setOnClickListener(new DebouncingOnClickListener() {
            // 设置点击后运行的函数
            @Override
            public void doClick(View p0) {
                // 调用DeviceOptionActivity的onViewClicked()方法实现点击后运行的代码
                target.onViewClicked(p0);
            }
        });
        // 将ErrorTipView对象关联到DeviceOptionActivity中的tv_name_error_tips成员 (错误提示布局 + 文本)
        target.tv_name_error_tips = Utils.findRequiredViewAsType(source, R.id.tv_name_error_tips, "field 'tv_name_error_tips'", ErrorTipView.class);
        // 查找 bt_next 按钮控件
        view = Utils.findRequiredView(source, R.id.bt_next, "method 'onViewClicked'");
        // bt_next has no field on the activity; the view is held here only for its listener.
        view7f090089 = view;
        // 点击 bt_next 回调
        view.setOnClickListener(new DebouncingOnClickListener() {
            // 设置点击后运行的函数
            @Override
            public void doClick(View p0) {
                // 调用DeviceOptionActivity.onViewClicked()方法实现点击后运行的代码
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        DeviceOptionActivity target = this.target;
        // A second unbind() call ends here with an exception.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.rv_rooms = null;
        target.mEtDeviceName = null;
        target.clearButton = null;
        target.tv_name_error_tips = null;

        // Removing the listeners drops the anonymous classes that capture target, so the views
        // stop reaching the activity.
        view7f0900ee.setOnClickListener(null);
        view7f0900ee = null;
        view7f090089.setOnClickListener(null);
        view7f090089 = null;
    }
}
