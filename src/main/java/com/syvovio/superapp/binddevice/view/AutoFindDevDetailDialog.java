/*
 * A detail dialog for one automatically found device. It shows the device's picture, name, signal
 * level, model code and SN or MAC, and offers two actions: add the device, or hide it from future
 * discovery. onCreate sets up the window like the other dialogs (no title, 0.4 dim, 85% width) and
 * registers for configuration changes. It then fills the views from the DeviceInfo. Both actions
 * dismiss before handing off to ThirdDevUtils, and addType is passed to toAddDev unchanged. The
 * dismiss-listener override wraps the caller's listener so the configuration listener is
 * unregistered on every dismiss.
 */
package com.syvovio.superapp.binddevice.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.syvovio.base.activityconfig.ActivityConfigChangeListener;
import com.syvovio.base.activityconfig.ActivityConfigChangeManager;
import com.syvovio.base.util.ScreenUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.utils.BleManagerUtils;
import com.syvovio.superapp.binddevice.utils.ThirdDevUtils;
import com.syvovio.superapp.widget.DialogUtil;
import com.pelmevia.device.DeviceInfo;

public class AutoFindDevDetailDialog extends Dialog {
    /**
     * onCreate dereferences this without a check, so it must be non-null.
     */
    private final DeviceInfo mDeviceInfo;
    private final int addType;
    private final ActivityConfigChangeListener activityConfigChangeListener = () ->
            ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(getContext()) * 0.85));

    public AutoFindDevDetailDialog(@NonNull Context context, DeviceInfo deviceInfo, int addType) {
        super(context);
        mDeviceInfo = deviceInfo;
        this.addType = addType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_radius16_solid_white);
        setContentView(R.layout.dialog_auto_find_dev_detail);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.dimAmount = 0.4f;
        getWindow().setAttributes(wl);
        ScreenUtil.setWindowWidth(getWindow(), (int) (ScreenUtil.getRealScreenWidth(getContext()) * 0.85));
        ActivityConfigChangeManager.getInstance().registerChangeListener(activityConfigChangeListener);
        // Wraps any listener set before showing; if none was set, the wrapper still unregisters
        // the configuration listener.
        setOnDismissListener(mDismissListener);
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        ImageView iv_dev = findViewById(R.id.iv_dev);
        String devPic = mDeviceInfo.getDevPic();
        // A null or empty picture URL falls back to the bundled ic_tv drawable.
        if (!TextUtils.isEmpty(devPic)) {
            Glide.with(getContext()).load(devPic).into(iv_dev);
        } else {
            Glide.with(getContext()).load(R.drawable.ic_tv).into(iv_dev);
        }
        ((TextView) findViewById(R.id.tv_dev_name)).setText(mDeviceInfo.getDm_name());
        int bleRssi = BleManagerUtils.getInstance().getBleRssi(mDeviceInfo.getSn());
        // -1 is read as "no signal reading", and the whole signal row is hidden.
        if (bleRssi == -1) {
            findViewById(R.id.ll_signal_level).setVisibility(View.GONE);
        } else {
            ImageView iv_signal_level = findViewById(R.id.iv_signal_level);
            // Bands of 10 pick the icon: -60 or higher gives level 4, -65 gives level 3, -75 gives
            // level 2, and -85 gives level 1.
            if (bleRssi >= -60) {
                iv_signal_level.setImageResource(R.drawable.ic_vecter_signal_level4);
            } else if (bleRssi >= -70) {
                iv_signal_level.setImageResource(R.drawable.ic_vecter_signal_level3);
            } else if (bleRssi >= -80) {
                iv_signal_level.setImageResource(R.drawable.ic_vecter_signal_level2);
            } else {
                iv_signal_level.setImageResource(R.drawable.ic_vecter_signal_level1);
            }
        }
        TextView tv_dev_code = findViewById(R.id.tv_dev_code);
        tv_dev_code.setText("产品型号:" + mDeviceInfo.getDm_code());
        TextView tv_dev_sn = findViewById(R.id.tv_dev_sn);
        // For devices whose model code is exactly "TV", the model line is hidden and the serial is
        // labelled as MAC rather than SN.
        if ("TV".equals(mDeviceInfo.getDm_code())) {
            tv_dev_code.setVisibility(View.GONE);
            tv_dev_sn.setText("MAC:" + mDeviceInfo.getSn());
        } else {
            tv_dev_sn.setText("SN:" + mDeviceInfo.getSn());
        }
        findViewById(R.id.tv_no_show).setOnClickListener(v -> {
            // Opens a confirmation first. Only on confirm is this dialog dismissed and the device
            // added to the blacklist; cancelling leaves both untouched.
            DialogUtil.showCommonDialog(getContext(), "以后不再自动发现此设备？", "如需再次显示，请在“添加设备-右上角“?”图标 -自动发现黑名单”中恢复", "确认", () -> {
                dismiss();
                ThirdDevUtils.getIns().addBlacklist(mDeviceInfo);
            });
        });
        findViewById(R.id.tv_add_dev).setOnClickListener(v -> {
            dismiss();
            // The dialog is dismissed before the add flow starts, so the unregister runs first.
            ThirdDevUtils.getIns().toAddDev(mDeviceInfo, addType);
        });
    }

    private OnDismissListener mDismissListener;

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        mDismissListener = listener;
        super.setOnDismissListener(d -> {
            ActivityConfigChangeManager.getInstance().unregisterChangeListener(activityConfigChangeListener);
            if (listener != null)
                listener.onDismiss(d);
        });
    }
}
