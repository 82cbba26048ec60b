/*
 * Explains how to find a device's Wi-Fi signal and its serial number. The text and picture depend
 * on the category of the device stored in SharedPref. initData reads that device into mDeviceInfo
 * before setViewState uses it, and then ends the loading state. setViewState makes at most one of
 * the three appliance images visible, chosen by category code. The other images keep whatever
 * visibility the layout gives them.
 */
package com.syvovio.superapp.binddevice.activity.thirdbind;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.base.BaseActivity;
import com.syvovio.superapp.utility.cache.SharedPref;
import com.pelmevia.device.DeviceInfo;

import java.util.Locale;

/**
 * 连接AP的帮助页面
 */
public class ConnectAPHelpActivity extends BaseActivity {
    @BindView(R.id.iv_washer)
    ImageView mIvWasher;
    @BindView(R.id.iv_refrigerator)
    ImageView mIvRefrigerator;
    @BindView(R.id.iv_airConditioner)
    ImageView mIvAirConditioner;
    @BindView(R.id.tv_tip)
    TextView mTvTip;
    @BindView(R.id.tv_findsn)
    TextView mTvFindsn;
    @BindView(R.id.tv_wifi_sign)
    TextView mTvSign;
    @BindView(R.id.tv_wifi_sign_tip)
    TextView mTvSignTip;

    private DeviceInfo mDeviceInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_connect_a_p_help;
    }

    @Override
    public void initData(Bundle b) {
        // This must run before setViewState, which dereferences mDeviceInfo on its first line.
        mDeviceInfo = SharedPref.getInstance().getDeviceInfo();
        setViewState();

        setTitle("帮助");
        loadingComplete();
    }

    private void setViewState() {
        // The category display name fills both the heading and the explanation. The default locale
        // affects only formatting, not the Chinese text.
        mTvSign.setText(String.format(Locale.getDefault(), "1. 什么是%s发出的Wi-Fi信号", mDeviceInfo.getDy_big_name()));
        mTvSignTip.setText(String.format(Locale.getDefault(), "%s的Wi-Fi信号是该设备在进入联网模式时发出的无线接入点，它的Wi-Fi信号名称是设备的序列号，一般由24位数字/字母组成，每台%s发出的Wi-Fi信号是唯一的。", mDeviceInfo.getDy_big_name(), mDeviceInfo.getDy_big_name()));

        String sign = "";
        // A switch on a String throws NullPointerException if the category code is null.
        switch (mDeviceInfo.getDy_big_code()) {
            case "WASHER":
                sign = "洗衣机";
                mTvTip.setText("洗衣机一般在后背板的上部或纸质版说明书上，如下图：");
                mIvWasher.setVisibility(View.VISIBLE);
                break;
            case "FRIDGE":
                sign = "冰箱";
                mTvTip.setText("冰箱一般在机身正面右侧能效标识下面，如下图：");
                mIvRefrigerator.setVisibility(View.VISIBLE);
                break;
            case "AIRCONDITION":
                sign = "空调";

                mTvTip.setText("空调挂机一般在机身底部，空调柜机一般在机身侧面，如下图：");
                mIvAirConditioner.setVisibility(View.VISIBLE);
                break;
            // For an unknown category, the serial-number heading is hidden. The text set below is
            // still assigned but not shown.
            default:
                sign = "";
                mTvFindsn.setVisibility(View.GONE);
                break;
        }
        // For example, category WASHER gives sign 洗衣机, so the heading reads "4. 如何找到洗衣机的24位序列号？".
        mTvFindsn.setText(String.format(Locale.getDefault(), "4. 如何找到%s的24位序列号？", sign));
    }
}
