/*
 * Runs the automatic device-discovery screen inside AddDevActivity. It shows one of three panels:
 * missing location permission, phone switches off, or scanning. While scanning it shows found
 * devices in a list, or rotating hint text when none are found. Bluetooth, Wi-Fi, TV and ZigBee
 * discovery callbacks are registered in onAttach and removed in onDestroy, and each sends a found
 * serial to ThirdDevUtils to fetch its configuration; devices passed to deviceListChanged are
 * added to mDevices. The isKeepActive flag is true between onResume and onPause, and only the
 * Bluetooth and Wi-Fi callbacks check it, so their repeat scans stop once the fragment pauses.
 */
package com.syvovio.superapp.binddevice.activity;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.rxbus.RxBus;
import com.syvovio.base.util.Cst;
import com.syvovio.smarthome.R;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCallBackFind;
import com.syvovio.superapp.binddevice.activity.tvbind.utils.TvCommUtil;
import com.syvovio.superapp.binddevice.bean.AutoFondEvent;
import com.syvovio.superapp.binddevice.utils.BleManagerUtils;
import com.syvovio.superapp.binddevice.utils.Kits;
import com.syvovio.superapp.binddevice.utils.PhoneStatusManager;
import com.syvovio.superapp.binddevice.utils.ThirdDevUtils;
import com.syvovio.superapp.binddevice.utils.TimerUtil;
import com.syvovio.superapp.binddevice.utils.WifiGlobalManager;
import com.syvovio.superapp.binddevice.utils.ZigBeeUtil;
import com.syvovio.superapp.binddevice.view.AutoFondRecyclerViewUtil;
import com.syvovio.superapp.utility.PhoneDeviceUtil;
import com.syvovio.superapp.utility.eventbus.BusProvider;
import com.syvovio.superapp.utility.router.Router;
import com.hm.logutil.HmLogUtil;
import com.pelmevia.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AddDevAutoFindFragment extends Fragment {
    private static final String TAG = "AddDevAutoFindFragment";
    @BindView(R.id.iv_scan_large)
    ImageView ivScanLarge;// 动画效果
    @BindView(R.id.iv_switch_not_open)
    ImageView ivSwitchNotOpen;// 手机未打开设备，提示打开蓝牙、WiFi图标
    @BindView(R.id.cl_scan_container)
    ConstraintLayout clScanContainer;
    @BindView(R.id.cl_auth_container)
    ConstraintLayout clAuthContainer;
    @BindView(R.id.cl_switch_container)
    ConstraintLayout clSwitchContainer;
    @BindView(R.id.cl_scanning_no_dev)
    ConstraintLayout clScanningNoDev;// 未发现设备
    @BindView(R.id.cl_scanning_dev)
    ConstraintLayout clScanningDev;// 已发现设备
    @BindView(R.id.tv_scanning_dev)
    TextView tvScanningDev;
    @BindView(R.id.tv_goto_auth_location)
    TextView tvGotoAuthLocation;// 跳转到权限设置页
    @BindView(R.id.tv_open_switch_now)
    TextView tvOpenSwitchNow;// 跳转到开关设置页
    @BindView(R.id.tv_open_switch_title)
    TextView tvOpenSwitchTitle;
    @BindView(R.id.ll_open_wifi_container)
    LinearLayout llOpenWifiContainer;
    @BindView(R.id.ll_open_bluetooth_container)
    LinearLayout llOpenBluetoothContainer;
    @BindView(R.id.tv_open_switch_wifi)
    TextView tvOpenSwitchWifi;
    @BindView(R.id.tv_open_switch_bluetooth)
    TextView tvOpenSwitchBle;
    @BindView(R.id.tv_scanning_desc)
    TextView tvScanningDesc;
    private Animation largeAnimation;
    private AddDevActivity mAddDevActivity;
    /**
     * Backs the device list. Entries are added in deviceListChanged, removed by serial on bus
     * events and emptied in refreshScan, and the whole list is passed to mRecyclerViewUtil on
     * every changeViewDisplay call.
     */
    private final List<DeviceInfo> mDevices = new ArrayList<>();
    private AutoFondRecyclerViewUtil mRecyclerViewUtil;
    private TimerUtil mScanStrTimer = new TimerUtil(); // 底部切换字符串定时器
    /**
     * The two hints alternate under the scan animation while no device is found, indexed by the
     * timer count modulo 2.
     */
    private String[] mScanStrArr = {"扫描不到时，还可使用“扫码添加”或“选择型号添加”哦", "扫描时，可尝试拔掉设备电源，再重新接通"};
    private Animation animTopOut;
    private Animation animBottomIn;
    /**
     * Stays null until the first onResume; isKeepActive() treats null as inactive.
     */
    private Boolean isKeepActive;
    private PhoneStatusManager statusManager;

    @OnClick({R.id.tv_open_switch_wifi, R.id.tv_open_switch_bluetooth, R.id.tv_scanning_not_fond, R.id.tv_scanning_not_fond2})
    public void onViewClick(View view) {
        // The switch buttons act directly. Both not-found entries open the same help screen with
        // request code Cst.ADD_SCAN, so the host activity receives the result.
        switch (view.getId()) {
            case R.id.tv_open_switch_bluetooth:
                PhoneDeviceUtil.openBluetooth();
                break;
            case R.id.tv_open_switch_wifi:
                PhoneDeviceUtil.openWifi(mAddDevActivity);
                break;
            case R.id.tv_scanning_not_fond:
            case R.id.tv_scanning_not_fond2:
                Router.newIntent(getActivity())
                        .to(DevAutoFindFailHelpActivity.class)
                        .requestCode(Cst.ADD_SCAN)
                        .launch();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_dev_auto_find, null);
        ButterKnife.bind(this, view);
        Context context = getContext();
        // The animation, list helper, status manager and bus subscription are created only when a
        // context exists. PhoneStatusManager calls refreshUI each time its listener fires, so the
        // panels follow switch changes without a resume.
        if (context != null) {
            largeAnimation = AnimationUtils.loadAnimation(context, R.anim.auto_scan);
            mRecyclerViewUtil = new AutoFondRecyclerViewUtil(context, view.findViewById(R.id.rv_view));
            statusManager = new PhoneStatusManager(context, changed -> refreshUI());
            registerCommonEventAction();
        }
        return view;
    }

    private void registerCommonEventAction() {
        // 收到设备移除事件时，从设备列表中删除并刷新视图
        BusProvider.getBus().subscribe(this, new RxBus.Callback<AutoFondEvent>() {
            @Override
            public void onEvent(AutoFondEvent devEvent) {
                // Drops every entry with a matching serial, so the duplicates that
                // deviceListChanged can add are all removed at once.
                mDevices.removeIf(info -> info.getSn().equals(devEvent.getSn()));
                changeViewDisplay();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        HmLogUtil.d(TAG, "onAttach");
        // The host must be an AddDevActivity, or this cast throws ClassCastException.
        mAddDevActivity = (AddDevActivity) context;
        // 初始化第三方设备工具类，扫描之前调用
        ThirdDevUtils.getIns().initFind(mAddDevActivity);
        // 注册回调
        BleManagerUtils.getInstance().registerLisenter(mBleCallBack);
        WifiGlobalManager.getInstance().registerWifiChangeLisenter(mWifiListener);
        TvCommUtil.getInstance().registerFindCallBack(mTvCallBackFind); // 电视设备
        ZigBeeUtil.getIns().addZbCallBack(mZbCallBack); // zigbee 设备
    }

    /**
     * fragment是否处于激活状态
     */
    private boolean isKeepActive() {
        // Unboxes without risk of a NullPointerException before onResume has assigned the flag.
        return (isKeepActive != null) && (isKeepActive);
    }

    private void refreshUI() {
        Context context = getContext();
        // Skips the refresh once the fragment is detached or the activity is finishing, because
        // the checks below need a live activity.
        if ((context == null) || ((mAddDevActivity == null) || mAddDevActivity.isFinishing()))
            return;
        // 检查权限
        boolean hasPermission = Kits.Permission.hasPermission(mAddDevActivity, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Without location permission the scan animation stops and only the permission panel
        // shows. The method returns before any switch check, so permission always takes priority
        // over the switch prompts.
        if (!hasPermission) {
            changeScanningAnimation(false);
            setViewVisibility(1);//无权限界面
            tvGotoAuthLocation.setOnClickListener(v -> {
                // 前往应用设置
                Kits.Permission.openAppPermissionSetting(mAddDevActivity);
            });
            return;
        }

        // 检查手机开关
        boolean gpsSwitchOpen = PhoneDeviceUtil.isGpsSwitchOpen(mAddDevActivity);
        boolean wifiSwitchOpen = PhoneDeviceUtil.isWifiSwitchOpen(mAddDevActivity);
        boolean bluetoothSwitchOpen = PhoneDeviceUtil.isBluetoothSwitchOpen();

        // For example, GPS on, Wi-Fi off and Bluetooth on gives the scanning panel with the Wi-Fi
        // prompt row shown and the Bluetooth row hidden. With GPS off the switch panel shows the
        // location icon and GPS-only title, whatever Wi-Fi and Bluetooth are doing.
        if (gpsSwitchOpen && (wifiSwitchOpen || bluetoothSwitchOpen)) {    // 手机GPS已打开，且WiFi或蓝牙已打开
            llOpenWifiContainer.setVisibility(wifiSwitchOpen ? View.GONE : View.VISIBLE);
            llOpenBluetoothContainer.setVisibility(bluetoothSwitchOpen ? View.GONE : View.VISIBLE);

            setViewVisibility(3); // 设备搜索界面
            changeScanningAnimation(true);
        } else {
            changeScanningAnimation(false);
            setViewVisibility(2); // 未打开 WiFi、蓝牙、GPS开关
            ivSwitchNotOpen.setImageResource(!gpsSwitchOpen ? R.drawable.ic_open_location : R.drawable.ic_open_ble_wifi);
            tvOpenSwitchTitle.setText(!gpsSwitchOpen ? R.string.auto_add_dev_open_switch_title_gps_only : R.string.auto_add_dev_open_switch_title);
            // The lambda captures the GPS state read on this pass, and each refresh replaces the
            // listener, so the button always matches the latest title.
            tvOpenSwitchNow.setOnClickListener(v -> {
                if (!gpsSwitchOpen) {
                    PhoneDeviceUtil.gotoGpsSettings(mAddDevActivity);
                } else {
                    PhoneDeviceUtil.openBluetooth();
                }
            });
        }
    }

    /**
     * @param type 1:未授权 2:未开开关 3:设备搜索
     */
    private void setViewVisibility(int type) {
        // Types 1, 2 and 3 each show exactly one container; any other value hides all three.
        clAuthContainer.setVisibility((type == 1) ? View.VISIBLE : View.GONE);
        clSwitchContainer.setVisibility((type == 2) ? View.VISIBLE : View.GONE);
        clScanContainer.setVisibility((type == 3) ? View.VISIBLE : View.GONE);
        // 设备列表
        tvScanningDev.setVisibility((type == 3) ? View.VISIBLE : View.GONE);
    }

    private void changeScanningAnimation(boolean isStart) {
        if (getContext() == null) return;
        // Starting also redraws the device views and calls startDevFind. Every refresh that
        // reaches the scanning state therefore restarts TV and ZigBee discovery and clears the
        // found-serial map.
        if (isStart) {
            ivScanLarge.startAnimation(largeAnimation);
            ivScanLarge.setImageResource(R.drawable.ic_auto_find_scanning);
            changeViewDisplay();
            // 开启设备扫描
            startDevFind();
        } else {
            //动画清除
            ivScanLarge.clearAnimation();
        }
    }

    /**
     * 切换视图
     */
    private void changeViewDisplay() {
        // 需要判断 getContext() == null
        if (getContext() == null)
            return;

        // With devices present, the Wi-Fi and Bluetooth prompt buttons switch to black text on a
        // grey outline. Without devices they use the primary color and the common button selector.
        boolean showDev = (!mDevices.isEmpty());
        int color = getResources().getColor(showDev ? R.color.c_black1 : R.color.primary);
        tvOpenSwitchWifi.setTextColor(color);
        tvOpenSwitchBle.setTextColor(color);
        Drawable bg = getResources().getDrawable(showDev ? R.drawable.bg_radius100_stroke_grey_light : R.drawable.selector_common_btn);
        tvOpenSwitchWifi.setBackground(bg);
        tvOpenSwitchBle.setBackground(bg);

        clScanningNoDev.setVisibility(showDev ? View.GONE : View.VISIBLE);
        clScanningDev.setVisibility(showDev ? View.VISIBLE : View.GONE);
        // This overrides the visibility setViewVisibility gave tvScanningDev, so it ends up shown
        // only when the list is non-empty.
        tvScanningDev.setVisibility(showDev ? View.VISIBLE : View.GONE);

        //recyclerView初始化
        mRecyclerViewUtil.configureRecyclerView(mDevices);

        // 未发现设备，字符轮流切换
        if (!showDev) {
            // Cancelling first stops repeated calls with an empty list from stacking several
            // timers on the hint text.
            mScanStrTimer.cancel();
            // Every 5000 ms the hint slides out, and when that animation ends the text changes and
            // slides back in. Even counts show the first hint and odd counts the second, so the
            // two alternate.
            mScanStrTimer.interval(5000, count -> {
                // 页面已销毁时不再切换
                if ((mAddDevActivity == null) || (mAddDevActivity.isDestroyed())) return;
                // 切换为上滚动
                animTopOut = AnimationUtils.loadAnimation(mAddDevActivity, R.anim.anim_top_out);
                // 切换为底部滚动
                animBottomIn = AnimationUtils.loadAnimation(mAddDevActivity, R.anim.anim_bottom_in);
                animTopOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // 切换底部字符串动画 与 内容
                        tvScanningDesc.setText(mScanStrArr[(int) (count % 2)]);
                        tvScanningDesc.startAnimation(animBottomIn);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                tvScanningDesc.startAnimation(animTopOut);
            });
        }
    }

    /**
     * 设备搜索
     */
    private void startDevFind() {
        // Empties ThirdDevUtils' found-serial map before TV and ZigBee discovery restart.
        ThirdDevUtils.getIns().mAllFoundSnMap.clear(); // 清除上次扫描结果
        // 开启扫描
        TvCommUtil.getInstance().startFind();
        ZigBeeUtil.getIns().startOrStopFind(true);
    }

    /**
     * 刷新发现的设备
     */
    public void deviceListChanged(DeviceInfo device) {
        // Ignores reports after the views are unbound or the fragment has detached, since both the
        // post and changeViewDisplay need them.
        if (ivScanLarge == null || !isAdded() || getContext() == null)
            return;
        HmLogUtil.d(TAG, "自动发现设备：", "name:" + device.getDm_name(), "sn:" + device.getSn());
        // No de-duplication is done here; the same serial is added again if reported twice.
        // Posted to the view so the list change and UI update run on the main thread whatever
        // thread reported the device.
        ivScanLarge.post(() -> {
            mDevices.add(device);
            changeViewDisplay();
        });
    }

    // 下拉刷新
    public void refreshScan() {
        HmLogUtil.d(TAG, "下拉刷新 - 重新开始扫描设备");
        // Resets the list and Bluetooth device map, reinitialises the third-party finder and
        // redraws the empty state before any scan restarts. Bluetooth and Wi-Fi restart only when
        // their switch-and-GPS checks pass, and Wi-Fi starts with no delay.
        mDevices.clear();
        BleManagerUtils.getInstance().getBleDevMap().clear();
        ThirdDevUtils.getIns().initFind(mAddDevActivity);
        changeViewDisplay();
        startDevFind();
        if (ThirdDevUtils.getIns().bleGpsIsOpen()) {
            BleManagerUtils.getInstance().startScan();
        }
        if (ThirdDevUtils.getIns().wifiGpsIsOpen()) {
            ThirdDevUtils.getIns().delayStartScan("wifi", 0);
        }
    }

    /**
     * 蓝牙回调监听
     */
    BleManagerUtils.BleCallBack mBleCallBack = new BleManagerUtils.BleCallBack() {
        @Override
        public void onScanning(String snCode, int rssi) {
            // Only readings at or above Kits.inNetConfig.BLE_SIGNAL pass, and only while resumed.
            // Blacklisted serials never trigger a configuration fetch.
            if (isKeepActive() && rssi >= Kits.inNetConfig.BLE_SIGNAL) {// 蓝牙设备信号过滤
                if (!ThirdDevUtils.getIns().isOnBlacklist(snCode)) {
                    // 获取设备配置
                    ThirdDevUtils.getIns().findDevGetConfig(snCode);
                }
            }
        }

        @Override
        public void onScanFinished(Set<String> snCodes) {
            // Each finished Bluetooth scan starts the next one, so scanning loops while resumed
            // and stops after onPause once the current scan ends.
            if (isKeepActive()) {
                // 蓝牙与GPS开关打开时，继续发起扫描
                if (ThirdDevUtils.getIns().bleGpsIsOpen()) {
                    BleManagerUtils.getInstance().startScan();
                }
            }
        }
    };

    /**
     * WiFi回调监听
     */
    WifiGlobalManager.WifiChangeLisenter mWifiListener = (isConnect, wifiDevSnMap) -> {
        // A non-empty result map triggers configuration fetches for all its serials. A new Wi-Fi
        // scan is then scheduled 5000 ms later, which keeps the loop going until the fragment
        // pauses.
        if (isKeepActive()) {
            if (!wifiDevSnMap.isEmpty()) {
                ThirdDevUtils.getIns().getAllDevConfig(wifiDevSnMap);
            }
            // WiFi GPS开关打开时，持续获取WiFi列表
            if (ThirdDevUtils.getIns().wifiGpsIsOpen()) {
                ThirdDevUtils.getIns().delayStartScan("wifi", 5000);
            }
        }
    };

    /**
     * TV设备扫描回调
     */
    private final TvCallBackFind mTvCallBackFind = (sn, ip, isSystemApp) -> {
        // 获取设备配置
        ThirdDevUtils.getIns().findDevGetConfig(sn);
    };
    /**
     * Zb设备扫描回调
     */
    private final ZigBeeUtil.ZbCallBack mZbCallBack = sn -> ThirdDevUtils.getIns().findDevGetConfig(sn);

    @Override
    public void onResume() {
        super.onResume();
        HmLogUtil.d(TAG, "onResume");
        isKeepActive = true;
        // The refresh is posted 300 ms later on the view's queue rather than run inline.
        ivScanLarge.postDelayed(this::refreshUI,300);
    }

    @Override
    public void onPause() {
        super.onPause();
        // TV and ZigBee discovery and the hint timer stop here. The Bluetooth and Wi-Fi loops end
        // through the cleared flag.
        isKeepActive = false;
        // 停止扫描
        TvCommUtil.getInstance().stopFind();
        ZigBeeUtil.getIns().startOrStopFind(false);

        mScanStrTimer.cancel();
    }

    @Override
    public void onDestroy() {
        // Releases everything registered in onAttach and onCreateView: the status manager, the
        // four discovery callbacks and the bus subscription.
        super.onDestroy();
        if (statusManager != null)
            statusManager.onDestroy();
        if (ivScanLarge != null)
            ivScanLarge.clearAnimation();
        BleManagerUtils.getInstance().unRegisterLisenter(mBleCallBack);
        WifiGlobalManager.getInstance().unRegisterListener(mWifiListener);

        TvCommUtil.getInstance().unRegisterFindCallBack(mTvCallBackFind);
        ZigBeeUtil.getIns().removeZbCallBack(mZbCallBack);
        BusProvider.getBus().unregister(this);
    }
}
