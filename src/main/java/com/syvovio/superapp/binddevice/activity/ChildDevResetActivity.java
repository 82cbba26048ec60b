/*
 * Guides the user through resetting a gateway child device and then waits for the gateway to
 * report it. initData reads the child info stored as JSON, fills in the icon and tips, and enables
 * the next button only while the confirmation box is checked. startFind registers mZbCallBack,
 * turns the gateway search on and arms a timer of Kits.inNetConfig.BIND_ALL_TIME seconds. stopFind
 * undoes all three and is reached by timeout, by a matching device or by onDestroy. The isFinding
 * flag makes both calls idempotent and lets late callbacks be ignored.
 */
package com.syvovio.superapp.binddevice.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvovio.base.util.JsonUtil;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.binddevice.bean.Children;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.TimerUtil;
import com.syvovio.superapp.binddevice.utils.ToastUtils;
import com.syvovio.superapp.binddevice.utils.ZigBeeUtil;
import com.syvovio.superapp.utility.cache.SharedPref;

/**
 * 网关子设备重置页：按提示重置设备后，网关开启入网，发现同类设备即绑定
 */
public class ChildDevResetActivity extends BaseActivity {

    private Children mChild;
    private TextView mBtNext;
    private final TimerUtil mTimer = new TimerUtil();
    private boolean isFinding;

    @Override
    public int getLayoutId() {
        return R.layout.activity_child_dev_reset;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // 由 GatewayUtils 写入的子设备信息，sn 为所选网关
        mChild = JsonUtil.fromJson(SharedPref.getInstance().getString("MANUAL_DEV_INFO"), Children.class);
        // When fromJson returns null, an empty Children is used, so the getters below return
        // defaults instead of failing on null.
        if (mChild == null) {
            mChild = new Children();
        }
        if (!TextUtils.isEmpty(mChild.getName())) {
            setTitle(mChild.getName());
        }
        ImageView ivDev = findViewById(R.id.iv_dev);
        Glide.with(this).load(mChild.getCueIcon()).placeholder(R.drawable.default_bg).into(ivDev);
        TextView tvResetTip = findViewById(R.id.tv_reset_tip);
        tvResetTip.setText(mChild.getCueMsg());
        TextView tvGatewayTip = findViewById(R.id.tv_gateway_tip);
        if (!TextUtils.isEmpty(mChild.getGatewayName())) {
            tvGatewayTip.setText(getString(R.string.bindact_child_gateway_tip, mChild.getGatewayName()));
        }

        mBtNext = findViewById(R.id.bt_next);
        CheckBox readCheckBox = findViewById(R.id.read_checkbox);
        // The listener fires only on a change, so the button's initial enabled state comes from
        // the layout.
        readCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> mBtNext.setEnabled(isChecked));
        mBtNext.setOnClickListener(v -> startFind());
        loadingComplete();
    }

    private void startFind() {
        // Repeated taps while a search runs are ignored, so only one timer and one registration
        // exist at a time.
        if (isFinding) {
            return;
        }
        isFinding = true;
        showLoadingDialog(getString(R.string.bindact_child_searching));
        ZigBeeUtil.getIns().addZbCallBack(mZbCallBack);
        ZigBeeUtil.getIns().startOrStopFind(true);
        // With the default of 60, the not-found toast appears if nothing matching is reported
        // within the 60-second window. The count argument is unused.
        mTimer.timerSeconds(Kits.inNetConfig.BIND_ALL_TIME, count -> {
            stopFind();
            ToastUtils.show(getString(R.string.bindact_child_not_found));
        });
    }

    private void stopFind() {
        if (!isFinding) {
            return;
        }
        // Cleared first so any callback already posted to myHandler returns early instead of
        // binding.
        isFinding = false;
        mTimer.cancel();
        dissmissLoadingDialog();
        ZigBeeUtil.getIns().startOrStopFind(false);
        ZigBeeUtil.getIns().removeZbCallBack(mZbCallBack);
    }

    /**
     * 网关上报的新设备，类型相同才绑定；放到消息队列里处理，回调列表遍历时不能移除
     */
    private final ZigBeeUtil.ZbCallBack mZbCallBack = devId -> myHandler.post(() -> {
        // The runnable can run after stopFind, for example after a timeout, so the flag is checked
        // again on the handler.
        if (!isFinding) {
            return;
        }
        String type = ZigBeeUtil.getIns().getZbDevInfo(devId).getDm_code();
        // An empty typeId accepts any reported device. Otherwise a device whose dm_code differs is
        // skipped and the search continues.
        if (!TextUtils.isEmpty(mChild.getTypeId()) && !mChild.getTypeId().equals(type)) {
            return;
        }
        // Stopping before binding removes the callback, so only the first matching device is
        // bound.
        stopFind();
        ZigBeeUtil.getIns().bindZigBeeDev(this, devId);
    });

    @Override
    protected void onDestroy() {
        // Stops the gateway search and the timer if the page closes mid-search; it does nothing
        // when no search is running.
        stopFind();
        super.onDestroy();
    }
}
