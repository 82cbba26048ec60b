/*
 * Looks up every view the reset screen needs on the activity and stores it there: texts, a network
 * image, an SVGA animation view, layout containers and a checkbox. Only bt_next gets a click
 * handler, and it calls the activity's no-argument onViewClicked(), so the tapped view is not
 * passed on. unbind() nulls the same fields in matching groups and then detaches that one
 * listener.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvovio.smarthome.R;
import com.opensource.svgaplayer.SVGAImageView;

/**
 * DeviceResetActivity 的 ButterKnife 控件绑定
 * 1. 通过 View.findViewById() 查找并返回指定ID的控件, 若未找到则抛出异常
 * 2. 将 ID 对应的控件关联到目标类的成员变量上
 * 3. 设置事件点击回调，调用 doClick()
 * 4. 执行点击事件中的代码函数，此处点击事件绑定在 DeviceResetActivity 类中
*/
public class DeviceResetActivity_ViewBinding implements Unbinder {

    private DeviceResetActivity target;

    /**
     * The bt_next view, kept only so unbind() can remove its click listener.
     */
    private View view7f090089;

    public DeviceResetActivity_ViewBinding(DeviceResetActivity target) {
        this(target, target.getWindow().getDecorView() );
        // getWindow这个函数返回UI层的最底层的容器。然后调用getDecorView()返回此窗口的顶级视图
        // 所以target.getWindow().getDecorView()返回的就是布局文件对应的视图对象
    }

    public DeviceResetActivity_ViewBinding(final DeviceResetActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws when the id is absent, so the layout must contain all ten
        // ids before the activity can open.
        target.mTvResetInfo = Utils.findRequiredViewAsType(source, R.id.tv_reset_info, "field 'mTvResetInfo'", TextView.class);
        target.mNetImg = Utils.findRequiredViewAsType(source, R.id.net_img, "field 'mNetImg'", ImageView.class);
        // iv_device must be an SVGAImageView in the layout; any other view type makes the lookup
        // fail.
        target.mIvDevice = Utils.findRequiredViewAsType(source, R.id.iv_device, "field 'mIvDevice'", SVGAImageView.class);

        target.countTimeTv = Utils.findRequiredViewAsType(source, R.id.count_time, "field 'countTimeTv'", TextView.class);
        target.resetUI = Utils.findRequiredViewAsType(source, R.id.reset_ui, "field 'resetUI'", LinearLayout.class);
        target.stateReset = Utils.findRequiredViewAsType(source, R.id.state_reset, "field 'stateReset'", TextView.class);

        target.mNotKl = Utils.findRequiredViewAsType(source, R.id.ll_not_kl, "field 'mNotKl'", LinearLayout.class);
        target.mKl = Utils.findRequiredViewAsType(source, R.id.ll_kl, "field 'mKl'", LinearLayout.class);
        target.mReadCheckbox = Utils.findRequiredViewAsType(source, R.id.read_checkbox, "field 'mReadCheckbox'", CheckBox.class);

        view = Utils.findRequiredView(source, R.id.bt_next, "field 'mBtNext' and method 'onViewClicked'"  );
        // Reuses the view found for the click binding, so mBtNext is the same instance that gets
        // the listener.
        target.mBtNext = Utils.castView(view, R.id.bt_next, "field 'mBtNext'", TextView.class);

        /*
        * 3. 设置点击事件回调方法
        * */
        view7f090089 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {

                // 4. 执行点击事件中的代码
                // 此时直接执行了绑定在 DeviceResetActivity 类中的 onViewClicked 函数
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        DeviceResetActivity target = this.target;
        // Calling unbind() twice throws here, since target was nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTvResetInfo = null;
        target.mNetImg = null;
        target.mIvDevice = null;

        target.countTimeTv = null;
        target.resetUI = null;
        target.stateReset = null;

        target.mNotKl = null;
        target.mKl = null;
        target.mReadCheckbox = null;
        target.mBtNext = null;

        // Detaching the listener stops later taps from reaching the cleared activity.
        view7f090089.setOnClickListener(null);
        view7f090089 = null;
    }

}
